/* Stand-in for the HERE SDK's MapCameraUpdate (the real SDK is not served here): one camera change,
 * built by MapCameraUpdateFactory and applied by MapCamera. */
package com.here.sdk.mapview;

import com.here.sdk.core.Anchor2D;
import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCoordinatesUpdate;
import com.here.sdk.core.GeoOrientationUpdate;
import com.here.sdk.core.Rectangle2D;

public final class MapCameraUpdate {
    final GeoCoordinatesUpdate target;
    final GeoOrientationUpdate orientation;
    final MapMeasure measure;
    /** Box to fit, with the padding rectangle it must fit into (null: whole viewport). */
    final GeoBox area;
    final Rectangle2D padding;
    final MapMeasure minZoom;
    final MapMeasure maxZoom;
    final Anchor2D principalPoint;

    MapCameraUpdate(GeoCoordinatesUpdate target, GeoOrientationUpdate orientation, MapMeasure measure,
                    GeoBox area, Rectangle2D padding, MapMeasure minZoom, MapMeasure maxZoom,
                    Anchor2D principalPoint) {
        this.target = target;
        this.orientation = orientation;
        this.measure = measure;
        this.area = area;
        this.padding = padding;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.principalPoint = principalPoint;
    }
}
