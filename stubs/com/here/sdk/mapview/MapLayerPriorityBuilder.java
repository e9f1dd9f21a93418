/* Stand-in for the HERE SDK's MapLayerPriorityBuilder (the real SDK is not served here). */
package com.here.sdk.mapview;

public final class MapLayerPriorityBuilder {
    private String after;

    public MapLayerPriorityBuilder() {
    }

    public MapLayerPriorityBuilder renderedAfterLayer(String layerName) {
        this.after = layerName;
        return this;
    }

    public MapLayerPriority build() {
        return new MapLayerPriority(after);
    }
}
