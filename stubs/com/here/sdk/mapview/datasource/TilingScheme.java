/* Stand-in for the HERE SDK's TilingScheme (the real SDK is not served here): how raster tiles are
 * addressed. */
package com.here.sdk.mapview.datasource;

public enum TilingScheme {
    QUAD_TREE_MERCATOR,
    HERE_TILE
}
