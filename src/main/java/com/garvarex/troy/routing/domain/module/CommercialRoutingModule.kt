/*
 * Declares the routing operations a caller drives, returning platform output through the state and
 * event flows rather than from most calls. Almost every operation suspends, so it must run inside
 * a coroutine. Initialization takes a LibraryInitConfig and an Android Context and reports a
 * Boolean. Later calls cover route calculation, prefetching, offline mode, proxy settings, map
 * items, simulation, and location recording and export.
 */
package com.garvarex.troy.routing.domain.module

import android.content.Context

import com.garvarex.troy.routing.domain.model.ConfigurationUpdate
import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.domain.model.LibraryInitConfig
import com.garvarex.troy.routing.domain.model.MapItem
import com.garvarex.troy.routing.domain.model.ProxyConfig
import com.garvarex.troy.routing.domain.model.RouteConfiguration
import com.garvarex.troy.routing.domain.model.RoutingPlatformEvent
import com.garvarex.troy.routing.domain.model.RoutingPlatformState
import com.garvarex.troy.routing.domain.model.SimulatedTrackData
import com.garvarex.troy.routing.domain.model.UsageReport
import com.garvarex.troy.routing.domain.model.UserAction

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Interface describing key Routing functionalities.
 */
interface CommercialRoutingModule {
    /**
     * Always holds a current RoutingPlatformState, so callers can read the latest value at any
     * time.
     */
    val state: StateFlow<RoutingPlatformState>
    val event: SharedFlow<RoutingPlatformEvent>

    suspend fun initializeLibrary(libraryInitConfig: LibraryInitConfig, context: Context): Boolean
    suspend fun confirmConsent(): Boolean
    suspend fun updateConfiguration(configurationUpdate: ConfigurationUpdate)
    suspend fun calculateRoute(destination: GPSCoordinate, routeConfiguration: RouteConfiguration)
    suspend fun prefetchAroundCurrentRouteOnIntervals()
    suspend fun prefetchAroundCurrentLocationWithRadius(radiusInMeters: Double)
    suspend fun startListeningForLocations()
    suspend fun clearTileCache()
    suspend fun performUserAction(userAction: UserAction)
    suspend fun setMapItems(mapItems: List<MapItem>)
    suspend fun stopPrefetchAroundRoute()
    suspend fun updateProxyConfiguration(proxyConfig: ProxyConfig)
    /**
     * Paired with getPrefetchCorridorLengthMeters; both hold the corridor length as whole meters
     * in an Int.
     */
    suspend fun setPrefetchCorridorLengthMeters(value: Int)
    suspend fun getPrefetchCorridorLengthMeters(): Int
    suspend fun setOfflineMode(enabled: Boolean)
    /**
     * This is the only call that does not suspend: the encoded polyline arrives through the
     * completion callback as a nullable String, so the callback must handle null.
     */
    fun getEncodedPolyline(completion: (String?) -> Unit)
    /**
     * The return type is nullable, so callers must handle getting no UsageReport.
     */
    suspend fun getUsageReport(): UsageReport?
    suspend fun setSimulatedLocation(coordinate: GPSCoordinate)
    suspend fun setSimulatedTrack(simulatedTrackData: SimulatedTrackData)
    suspend fun startLocationRecording()
    suspend fun stopLocationRecording()
    /**
     * Returns a nullable String, so callers must handle getting no export.
     */
    suspend fun exportLocationRecording(): String?
    suspend fun distanceToCoordinate(coordinate: GPSCoordinate): Int?
}
