/* Stand-in for the HERE SDK's RasterDataSourceConfiguration (the real SDK is not served here): the
 * name, tile provider and disk cache of a raster data source. */
package com.here.sdk.mapview.datasource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RasterDataSourceConfiguration {
    public static final class Provider {
        public final TileUrlProviderCallback tileUrlProvider;
        public final TilingScheme tilingScheme;
        public final List<Integer> storageLevels;
        public final boolean hasAlphaChannel;
        public final Map<String, String> headers;

        public Provider(TileUrlProviderCallback tileUrlProvider, TilingScheme tilingScheme,
                        List<Integer> storageLevels, boolean hasAlphaChannel, Map<String, String> headers) {
            this.tileUrlProvider = tileUrlProvider;
            this.tilingScheme = tilingScheme;
            this.storageLevels = new ArrayList<>(storageLevels);
            this.hasAlphaChannel = hasAlphaChannel;
            this.headers = new LinkedHashMap<>(headers);
        }
    }

    public static final class Cache {
        public final String path;
        public final long diskSize;

        public Cache(String path, long diskSize) {
            this.path = path;
            this.diskSize = diskSize;
        }
    }

    public final String name;
    public final Provider provider;
    public final Cache cache;
    public final boolean enableTilePreloading;

    public RasterDataSourceConfiguration(String name, Provider provider, Cache cache, boolean enableTilePreloading) {
        this.name = name;
        this.provider = provider;
        this.cache = cache;
        this.enableTilePreloading = enableTilePreloading;
    }
}
