/* Stand-in for React Native's DeviceEventManagerModule (React Native is not served here): only its
 * JS interface RCTDeviceEventEmitter, through which modules emit device events. ReactContext's
 * getJSModule hands out the emitter. */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
