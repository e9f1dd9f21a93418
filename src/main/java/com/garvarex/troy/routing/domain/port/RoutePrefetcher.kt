/*
 * Warms the map data cache before it is needed, either along the current route at intervals within
 * an adjustable corridor length in meters, or in a circle around a given point;
 * stopPrefetchAroundRoute ends the interval prefetching.
 */
package com.garvarex.troy.routing.domain.port

import com.garvarex.troy.routing.domain.model.GPSCoordinate

interface RoutePrefetcher {
    suspend fun getPrefetchCorridorLengthMeters(): Int

    suspend fun setPrefetchCorridorLengthMeters(value: Int)

    /**
     * Pre-fetching in intervals.
     */
    suspend fun prefetchAroundCurrentRouteOnIntervals()

    /**
     * Prefetch data within a prescribed radius around a given location.
     *
     * Use to prefetch a data cache around a particular location.
     */
    suspend fun prefetchAroundLocationWithRadius(location: GPSCoordinate, radiusInMeters: Double)

    /**
     * Cleanly stop prefetching, no matter the caller.
     */
    suspend fun stopPrefetchAroundRoute()
}
