/*
 * Suspending controls that switch map data to offline mode and clear cached tiles.
 */
package com.garvarex.troy.routing.domain.port

interface MapDataSourceManager {
    /**
     * Enable or disable offline mode for map data.
     */
    suspend fun setOfflineMode(enabled: Boolean)
    /**
     * Clear the tile cache.
     */
    suspend fun clearTileCache()
}
