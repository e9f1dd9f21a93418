/* Stand-in for React Native's BaseJavaModule (React Native's bridge is not served here): base of
 * Java modules, with the default constants and lifecycle hooks. */
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
    /** Constants exported to JS; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void invalidate() {
    }
}
