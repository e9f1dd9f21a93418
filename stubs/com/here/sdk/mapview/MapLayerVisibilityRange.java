/* Stand-in for the HERE SDK's MapLayerVisibilityRange (the real SDK is not served here): the zoom
 * levels a layer is shown at. */
package com.here.sdk.mapview;

public final class MapLayerVisibilityRange {
    public double minimumZoomLevel;
    public double maximumZoomLevel;

    public MapLayerVisibilityRange(double minimumZoomLevel, double maximumZoomLevel) {
        this.minimumZoomLevel = minimumZoomLevel;
        this.maximumZoomLevel = maximumZoomLevel;
    }
}
