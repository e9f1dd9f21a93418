/* Stand-in for React Native's ReactContext (React Native's bridge is not served here): the
 * Android context modules run in. It keeps the host lifecycle (current activity, listeners), the
 * registered native modules, and hands JS module calls on to a replaceable static listener, since
 * there is no JS side: getJSModule(RCTDeviceEventEmitter.class).emit(name, data) ends in
 * setEventListener's listener. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class ReactContext extends ContextWrapper {
    private static volatile BiConsumer<String, Object> eventListener = (name, data) -> { };

    private static final DeviceEventManagerModule.RCTDeviceEventEmitter EMITTER =
            (eventName, data) -> eventListener.accept(eventName, data);

    private final CopyOnWriteArrayList<LifecycleEventListener> lifecycleEventListeners =
            new CopyOnWriteArrayList<>();
    private final List<NativeModule> nativeModules = new CopyOnWriteArrayList<>();
    private volatile WeakReference<Activity> currentActivity;
    private volatile boolean resumed;

    public ReactContext(Context base) {
        super(base);
    }

    /** Sets where emitted device events go (event name, payload); null drops them. */
    public static void setEventListener(BiConsumer<String, Object> listener) {
        eventListener = listener != null ? listener : (name, data) -> { };
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(EMITTER);
        }
        throw new IllegalArgumentException("No JS module " + jsInterface.getName() + " here");
    }

    /** Registers a module so getNativeModule finds it (the stand-in's module registry). */
    public void registerNativeModule(NativeModule module) {
        nativeModules.add(module);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : nativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    public List<NativeModule> getNativeModules() {
        return new ArrayList<>(nativeModules);
    }

    /** Adds a listener; if the host is already resumed, the listener hears onHostResume at once. */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.add(listener);
        if (resumed) {
            listener.onHostResume();
        }
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.remove(listener);
    }

    public boolean hasCurrentActivity() {
        return getCurrentActivity() != null;
    }

    public Activity getCurrentActivity() {
        WeakReference<Activity> ref = currentActivity;
        return ref != null ? ref.get() : null;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity != null ? new WeakReference<>(activity) : null;
        resumed = true;
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        resumed = false;
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        resumed = false;
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostDestroy();
        }
        currentActivity = null;
    }

    /** Invalidates every registered module, as React Native does when the instance goes away. */
    public void destroy() {
        for (NativeModule module : nativeModules) {
            module.invalidate();
        }
        nativeModules.clear();
    }
}
