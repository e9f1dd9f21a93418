/* Stand-in for the HERE SDK's MapLayerPriority (the real SDK is not served here): where a layer is
 * drawn relative to named base-map layers. */
package com.here.sdk.mapview;

public final class MapLayerPriority {
    public final String renderedAfterLayer;

    MapLayerPriority(String renderedAfterLayer) {
        this.renderedAfterLayer = renderedAfterLayer;
    }
}
