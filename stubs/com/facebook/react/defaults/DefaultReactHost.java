/* Stand-in for React Native's DefaultReactHost (React Native is not served here): gives one
 * ReactHost per ReactNativeHost (kept for the last one asked), over that host's instance
 * manager. */
package com.facebook.react.defaults;

import android.content.Context;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;

public final class DefaultReactHost {
    private static ReactNativeHost nativeHost;
    private static ReactHost reactHost;

    private DefaultReactHost() {
    }

    public static synchronized ReactHost getDefaultReactHost(Context context, ReactNativeHost reactNativeHost) {
        if (reactHost == null || nativeHost != reactNativeHost) {
            nativeHost = reactNativeHost;
            reactHost = () -> reactNativeHost.getReactInstanceManager().getCurrentReactContext();
        }
        return reactHost;
    }
}
