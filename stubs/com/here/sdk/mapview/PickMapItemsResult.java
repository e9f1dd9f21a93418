/* Stand-in for the HERE SDK's PickMapItemsResult (the real SDK is not served here): map items
 * found by a pick, topmost (highest draw order) first. */
package com.here.sdk.mapview;

import java.util.ArrayList;
import java.util.List;

public final class PickMapItemsResult {
    public List<MapMarker> markers;
    public List<MapPolygon> polygons;

    public PickMapItemsResult(List<MapMarker> markers, List<MapPolygon> polygons) {
        this.markers = new ArrayList<>(markers);
        this.polygons = new ArrayList<>(polygons);
    }
}
