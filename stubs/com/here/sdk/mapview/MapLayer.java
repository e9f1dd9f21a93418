/* Stand-in for the HERE SDK's MapLayer (the real SDK is not served here): a custom layer on a map;
 * it keeps whether it is enabled and its style. Nothing is drawn. */
package com.here.sdk.mapview;

public final class MapLayer {
    public final String name;
    public final String dataSourceName;
    public final MapContentType contentType;
    public final MapLayerPriority priority;
    public final MapLayerVisibilityRange visibilityRange;
    private final HereMap map;
    private boolean enabled = true;
    private Style style;

    MapLayer(HereMap map, String name, String dataSourceName, MapContentType contentType,
             MapLayerPriority priority, MapLayerVisibilityRange visibilityRange) {
        this.map = map;
        this.name = name;
        this.dataSourceName = dataSourceName;
        this.contentType = contentType;
        this.priority = priority;
        this.visibilityRange = visibilityRange;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void setStyle(Style style) {
        this.style = style;
    }
}
