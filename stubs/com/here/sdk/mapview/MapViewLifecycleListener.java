/* Stand-in for the HERE SDK's MapViewLifecycleListener (the real SDK is not served here): told
 * when a map view is attached, detached, resumed, paused or destroyed. */
package com.here.sdk.mapview;

public interface MapViewLifecycleListener {
    void onAttach(MapViewBase mapView);

    void onDetach(MapViewBase mapView);

    void onResume();

    void onPause();

    void onDestroy();
}
