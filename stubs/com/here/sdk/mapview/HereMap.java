/* Stand-in for the HERE SDK's map object behind a MapView (the real SDK is not served here): the
 * map that custom layers are added to. */
package com.here.sdk.mapview;

import java.util.ArrayList;
import java.util.List;

public final class HereMap {
    private final List<MapLayer> layers = new ArrayList<>();

    HereMap() {
    }

    synchronized void addLayer(MapLayer layer) {
        layers.add(layer);
    }
}
