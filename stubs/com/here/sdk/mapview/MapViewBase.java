/* Stand-in for the HERE SDK's MapViewBase (the real SDK is not served here): what a map view
 * offers to lifecycle listeners. */
package com.here.sdk.mapview;

public interface MapViewBase {
    MapScene getMapScene();

    MapCamera getCamera();

    MapContext getMapContext();
}
