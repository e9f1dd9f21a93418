/* Stand-in for the HERE SDK's raster tile URL callback (the real SDK is not served here): gives the
 * URL of tile (x, y) at a zoom level. */
package com.here.sdk.mapview.datasource;

public interface TileUrlProviderCallback {
    String onTileUrlRequest(int x, int y, int level);
}
