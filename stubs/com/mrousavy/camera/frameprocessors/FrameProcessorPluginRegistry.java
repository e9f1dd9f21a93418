/* Stand-in for VisionCamera v4's FrameProcessorPluginRegistry (VisionCamera is not served here):
 * plugin initializers by name; getPlugin makes a plugin from one, as a frame processor's
 * initFrameProcessorPlugin(name, options) would. */
package com.mrousavy.camera.frameprocessors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FrameProcessorPluginRegistry {
    private static final Map<String, PluginInitializer> PLUGINS = new ConcurrentHashMap<>();

    private FrameProcessorPluginRegistry() {
    }

    public interface PluginInitializer {
        FrameProcessorPlugin initializePlugin(VisionCameraProxy proxy, Map<String, Object> options);
    }

    public static void addFrameProcessorPlugin(String name, PluginInitializer pluginInitializer) {
        if (PLUGINS.putIfAbsent(name, pluginInitializer) != null) {
            throw new IllegalStateException("Tried to add a Frame Processor Plugin with a name that already exists: " + name);
        }
    }

    /** Makes the plugin registered under name, or null if there is none. */
    public static FrameProcessorPlugin getPlugin(String name, VisionCameraProxy proxy, Map<String, Object> options) {
        PluginInitializer initializer = PLUGINS.get(name);
        return initializer != null ? initializer.initializePlugin(proxy, options) : null;
    }
}
