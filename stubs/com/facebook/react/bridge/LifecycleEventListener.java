/* Stand-in for React Native's LifecycleEventListener (React Native's bridge is not served here):
 * host activity resume/pause/destroy callbacks. */
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
