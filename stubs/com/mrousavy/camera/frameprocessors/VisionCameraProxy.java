/* Stand-in for VisionCamera v4's VisionCameraProxy (VisionCamera is not served here): what a
 * plugin is given when it is made; here the React context. */
package com.mrousavy.camera.frameprocessors;

import com.facebook.react.bridge.ReactApplicationContext;

public class VisionCameraProxy {
    private final ReactApplicationContext context;

    public VisionCameraProxy(ReactApplicationContext context) {
        this.context = context;
    }

    public ReactApplicationContext getContext() {
        return context;
    }
}
