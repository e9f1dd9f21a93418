/* Stand-in for React Native's NativeModule (React Native's bridge is not served here): what a
 * native module shows to the bridge. */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    /** Called once the module's context is set up, before JS calls it. */
    void initialize();

    /** Called when the context is torn down. */
    void invalidate();
}
