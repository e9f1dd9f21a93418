/* Stand-in for the HERE SDK's RasterDataSource (the real SDK is not served here): a named source
 * of raster tiles registered with a map context; no tiles are fetched. */
package com.here.sdk.mapview.datasource;

import com.here.sdk.mapview.MapContext;

public final class RasterDataSource {
    private final RasterDataSourceConfiguration configuration;

    public RasterDataSource(MapContext context, RasterDataSourceConfiguration configuration) {
        this.configuration = configuration;
        context.registerDataSource(configuration.name, this);
    }
}
