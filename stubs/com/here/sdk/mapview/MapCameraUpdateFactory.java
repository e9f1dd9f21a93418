/* Stand-in for the HERE SDK's MapCameraUpdateFactory (the real SDK is not served here): builds
 * camera updates. */
package com.here.sdk.mapview;

import com.here.sdk.core.Anchor2D;
import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.GeoCoordinatesUpdate;
import com.here.sdk.core.GeoOrientationUpdate;
import com.here.sdk.core.Rectangle2D;

import java.util.List;

public final class MapCameraUpdateFactory {
    private MapCameraUpdateFactory() {
    }

    /** Fits the area into the padding rectangle. */
    public static MapCameraUpdate lookAt(GeoBox area, GeoOrientationUpdate orientation, Rectangle2D padding) {
        return new MapCameraUpdate(null, orientation, null, area, padding, null, null, null);
    }

    /** Centres on the target and zooms (within min..max) so the points fit into the padding rectangle. */
    public static MapCameraUpdate lookAt(GeoCoordinatesUpdate target, GeoOrientationUpdate orientation,
                                         List<GeoCoordinates> geoPoints, Rectangle2D padding,
                                         MapMeasure minZoomLevel, MapMeasure maxZoomLevel) {
        return new MapCameraUpdate(target, orientation, null, GeoBox.containing(geoPoints), padding,
                minZoomLevel, maxZoomLevel, null);
    }

    public static MapCameraUpdate lookAt(GeoCoordinatesUpdate target, GeoOrientationUpdate orientation,
                                         MapMeasure measure) {
        return new MapCameraUpdate(target, orientation, measure, null, null, null, null, null);
    }

    public static MapCameraUpdate lookAt(GeoCoordinatesUpdate target, GeoOrientationUpdate orientation) {
        return new MapCameraUpdate(target, orientation, null, null, null, null, null, null);
    }

    /** Moves the screen point where the camera target appears (0..1 in each direction). */
    public static MapCameraUpdate setNormalizedPrincipalPoint(Anchor2D principalPoint) {
        return new MapCameraUpdate(null, null, null, null, null, null, null, principalPoint);
    }
}
