/* Stand-in for VisionCamera v4's FrameProcessorPlugin (VisionCamera is not served here): native
 * code a frame processor calls with each frame. */
package com.mrousavy.camera.frameprocessors;

import java.util.Map;

public abstract class FrameProcessorPlugin {
    public abstract Object callback(Frame frame, Map<String, Object> arguments);
}
