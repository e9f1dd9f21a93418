/* Stand-in for the HERE SDK's AvoidPolygonAreaOptions (the real SDK is not served here): a polygon the
 * route should not enter. */
package com.here.sdk.routing;

import com.here.sdk.core.GeoPolygon;

public final class AvoidPolygonAreaOptions {
    public GeoPolygon polygon;

    public AvoidPolygonAreaOptions(GeoPolygon polygon) {
        this.polygon = polygon;
    }
}
