/* Stand-in for the HERE SDK's MapLayerBuilder (the real SDK is not served here): builds a custom
 * layer and adds it to the map; the map, a name and a data source are required. */
package com.here.sdk.mapview;

import com.here.sdk.core.errors.InstantiationErrorException;

public final class MapLayerBuilder {
    private HereMap map;
    private String name;
    private String dataSourceName;
    private MapContentType contentType;
    private MapLayerPriority priority;
    private MapLayerVisibilityRange visibilityRange;

    public MapLayerBuilder() {
    }

    public MapLayerBuilder forMap(HereMap map) {
        this.map = map;
        return this;
    }

    public MapLayerBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public MapLayerBuilder withDataSource(String dataSourceName, MapContentType contentType) {
        this.dataSourceName = dataSourceName;
        this.contentType = contentType;
        return this;
    }

    public MapLayerBuilder withPriority(MapLayerPriority priority) {
        this.priority = priority;
        return this;
    }

    public MapLayerBuilder withVisibilityRange(MapLayerVisibilityRange visibilityRange) {
        this.visibilityRange = visibilityRange;
        return this;
    }

    public MapLayer build() throws InstantiationErrorException {
        if (map == null) throw new InstantiationErrorException("No map given");
        if (name == null || name.isEmpty()) throw new InstantiationErrorException("No layer name given");
        if (dataSourceName == null || contentType == null) throw new InstantiationErrorException("No data source given");
        MapLayer layer = new MapLayer(map, name, dataSourceName, contentType,
                priority != null ? priority : new MapLayerPriorityBuilder().build(),
                visibilityRange != null ? visibilityRange : new MapLayerVisibilityRange(0.0, 23.0));
        map.addLayer(layer);
        return layer;
    }
}
