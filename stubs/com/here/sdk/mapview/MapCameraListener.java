/* Stand-in for the HERE SDK's MapCameraListener (the real SDK is not served here): told after
 * every camera change. */
package com.here.sdk.mapview;

public interface MapCameraListener {
    void onMapCameraUpdated(MapCamera.State state);
}
