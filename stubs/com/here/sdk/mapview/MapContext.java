/* Stand-in for the HERE SDK's MapContext (the real SDK is not served here): the rendering context
 * of one map view; here it only remembers the raster data sources registered with it. */
package com.here.sdk.mapview;

import com.here.sdk.mapview.datasource.RasterDataSource;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapContext {
    private final Map<String, RasterDataSource> dataSources = new LinkedHashMap<>();

    MapContext() {
    }

    /** Called by RasterDataSource on creation; a later source with the same name replaces it. */
    public synchronized void registerDataSource(String name, RasterDataSource source) {
        dataSources.put(name, source);
    }
}
