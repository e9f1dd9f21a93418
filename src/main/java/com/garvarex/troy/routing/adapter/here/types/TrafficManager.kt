package com.garvarex.troy.routing.adapter.here.types

/**
 * Interface for managing traffic data.
 */
interface TrafficManager {
    /**
     * Refresh the traffic data on the current route.
     */
    suspend fun refreshTraffic(
        lastTraveledSectionIndex: Int,
        traveledDistanceOnLastSectionInMeters: Int
    )

    /**
     * Marks traffic as recently refreshed.
     */
    fun setRefreshed()
}
