/*
 * Adapts a CommercialNavLibrary to the CommercialRoutingModule interface by forwarding each call
 * to one of the library's components: init, consent, router, simulator, location provider and
 * recorder, proxy manager, map data source manager and route prefetcher. The state and event
 * streams are the library's own flows, exposed unchanged, so observers see exactly what the
 * library emits. Its own logic is limited to a few steps. It maps each user action to router and
 * simulator calls and passes a non-null proxy result back to init. It also turns the current
 * navigation route into an encoded polyline and reads the latest location before prefetching
 * around it.
 */
package com.garvarex.troy.routing.lib.module

import android.content.Context

import com.garvarex.troy.routing.adapter.here.converter.toGpsCoordinate
import com.garvarex.troy.routing.adapter.here.port.VisualNavigationSession
import com.garvarex.troy.routing.domain.model.ConfigurationUpdate
import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.domain.model.LibraryInitConfig
import com.garvarex.troy.routing.domain.model.MapItem
import com.garvarex.troy.routing.domain.model.ProxyConfig
import com.garvarex.troy.routing.domain.model.RouteConfiguration
import com.garvarex.troy.routing.domain.model.RouteState
import com.garvarex.troy.routing.domain.model.RoutingPlatformEvent
import com.garvarex.troy.routing.domain.model.RoutingPlatformState
import com.garvarex.troy.routing.domain.model.SimulatedTrackData
import com.garvarex.troy.routing.domain.model.UsageReport
import com.garvarex.troy.routing.domain.model.UserAction
import com.garvarex.troy.routing.domain.module.CommercialNavLibrary
import com.garvarex.troy.routing.domain.module.CommercialRoutingModule
import com.garvarex.troy.routing.domain.types.encodePolyline
import com.garvarex.troy.routing.utils.AndroidLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Library-backed implementation of [CommercialRoutingModule].
 *
 * Delegates each method call to the corresponding component of [library].
 */
class LibraryCommercialRoutingModule(
    private val library: CommercialNavLibrary
) : CommercialRoutingModule {
    /**
     * The logger writes "init" at verbose level once, when the module is constructed.
     */
    private val log = AndroidLogger("[TroyRouting][LibraryCommercialRoutingModule]").apply { v("init") }


    /**
     * These are the library's flow instances themselves, not copies, so collectors subscribe
     * directly to the library's streams.
     */
    override val state: StateFlow<RoutingPlatformState> = library.state
    override val event: SharedFlow<RoutingPlatformEvent> = library.event

    override suspend fun initializeLibrary(
        libraryInitConfig: LibraryInitConfig,
        context: Context
    ): Boolean {
        // The Boolean comes straight from library.init.initialize, and a false result reaches the
        // caller unchanged.
        val initResult = library.init.initialize(libraryInitConfig, context)
        library.usageReportProvider
        return initResult
    }

    override suspend fun confirmConsent(): Boolean {
         return library.consent.requestUserConsent()
    }

    override suspend fun performUserAction(userAction: UserAction) {
        log.v("performUserAction - $userAction")
        when (userAction) {
            // Cancelling and completing arrival are handled the same way: simulation is stopped
            // first, then the route is cancelled. The simulator is optional, so without one only
            // the router call runs.
            UserAction.CancelOngoingNavigation,
            UserAction.CompleteArrival -> {
                library.simulator?.stopRouteSimulation()
                library.router.cancelRoute()
            }
            is UserAction.AcceptCurrentRoute -> {
                // Index 0 selects the first calculated route. When the router returns null, the
                // simulator is left as it was.
                val routeState = library.router.acceptRoute(0)
                if (routeState != null) {
                    // A running simulation carries over to the newly accepted route. For example,
                    // if simulate is false but the simulator is already simulating, startSim is
                    // true and the new route is simulated at userAction.simulatorSpeedFactor.
                    val startSim = userAction.simulate || (library.simulator?.isSimulating() == true)
                    if (startSim) {
                        library.simulator?.startRouteSimulation(routeState, userAction.simulatorSpeedFactor)
                    } else {
                        library.simulator?.stopRouteSimulation()
                    }
                }
            }
            UserAction.DeclineCurrentRoute -> {
                log.v("decline current route.")
                // Declines the same first route, index 0, that AcceptCurrentRoute would accept.
                library.router.declineRoute(0)
            }

            UserAction.StartNoRouteNavMode -> {
                library.router.startNoRouteNavMode()
            }

            // Pause and resume do nothing when the library has no simulator.
            UserAction.PauseSimulation -> {
                library.simulator?.pauseSimulation()
            }

            UserAction.ResumeSimulation -> {
                library.simulator?.resumeSimulation()
            }
        }
    }

    override suspend fun calculateRoute(
        destination: GPSCoordinate,
        routeConfiguration: RouteConfiguration
    ) {
        library.router.calculateRoute(destination, routeConfiguration)
    }

    override suspend fun getUsageReport(): UsageReport? {
        return library.usageReportProvider.getUsageReport()
    }

    override suspend fun updateConfiguration(configurationUpdate: ConfigurationUpdate) {
        log.v("Update platform configuration - $configurationUpdate")
        library.configurationManager.update(configurationUpdate)
    }

    override suspend fun startListeningForLocations() {
        library.locationProvider.startListeningForLocations()
    }

    override suspend fun updateProxyConfiguration(proxyConfig: ProxyConfig) {
        // Only a non-null result from the proxy manager is passed on to library.init. A null
        // result leaves init untouched.
        val newProxyInfo = library.proxyManager.configure(proxyConfig)
        if (newProxyInfo != null) {
            library.init.setProxyInfo(newProxyInfo)
        }
    }

    override suspend fun setSimulatedLocation(coordinate: GPSCoordinate) {
        // Without a simulator, the coordinate is dropped without any error.
        library.simulator?.setLocation(coordinate.latitude, coordinate.longitude)
    }

    override suspend fun setMapItems(mapItems: List<MapItem>) {
        library.mapItemManager.setMapItems(mapItems)
    }

    override suspend fun distanceToCoordinate(coordinate: GPSCoordinate): Int? {
        val navigationSession = library.visualNavigationSession
        // The safe cast yields null when the session is absent or not a VisualNavigationSession,
        // so the caller gets null instead of a distance.
        return (navigationSession as? VisualNavigationSession)?.distanceToCoordinate(coordinate)
    }

    /**
     * Only a RoutingNav route produces a polyline. Its geometry vertices are converted on the
     * calling thread, then encoded on a new coroutine on Dispatchers.Default, so the callback
     * arrives asynchronously. For any other route state, the callback receives null synchronously
     * on the caller's thread.
     */
    override fun getEncodedPolyline(completion: (String?) -> Unit) {
        when (val currentRoute = library.routeManager.routeManagerState.value.currentRoute) {
            is RouteState.RoutingNav -> {
                val coords = currentRoute.route.hereRoute.geometry.vertices.map { it.toGpsCoordinate() }
                CoroutineScope(Dispatchers.Default).launch {
                    completion(encodePolyline(coords))
                }
            }
            else -> completion(null)
        }
    }

    override suspend fun setSimulatedTrack(simulatedTrackData: SimulatedTrackData) {
        // The track string, speed factor and start flag are passed as given. Nothing happens
        // without a simulator.
        library.simulator?.setTrack(
            simulatedTrackData.trackString,
            simulatedTrackData.speedFactor,
            simulatedTrackData.startImmediately
        )
    }

    override suspend fun startLocationRecording() {
        library.locationRecorder.start()
    }

    override suspend fun stopLocationRecording() {
        library.locationRecorder.stop()
    }

    override suspend fun exportLocationRecording(): String? {
        // Returns the recorder's GPX export as a String.
        return library.locationRecorder.exportGPXDocument()
    }

    override suspend fun clearTileCache() {
        library.mapDataSourceManager.clearTileCache()
    }

    override suspend fun setOfflineMode(enabled: Boolean) {
        library.mapDataSourceManager.setOfflineMode(enabled)
    }

    override suspend fun prefetchAroundCurrentLocationWithRadius(radiusInMeters: Double) {
        // Reads the current value of the locations flow without waiting for a fix. When it is
        // null, no prefetch runs and only a warning is logged.
        val currentLocation = library.locationProvider.locations.value

        if (currentLocation != null) {
            library.routePrefetcher.prefetchAroundLocationWithRadius(
                currentLocation.coordinates.toGpsCoordinate(),
                radiusInMeters
            )
        } else {
            log.w("No current location available for prefetching")
        }
    }

    override suspend fun prefetchAroundCurrentRouteOnIntervals() {
        library.routePrefetcher.prefetchAroundCurrentRouteOnIntervals()
    }

    override suspend fun getPrefetchCorridorLengthMeters(): Int {
        return library.routePrefetcher.getPrefetchCorridorLengthMeters()
    }

    override suspend fun stopPrefetchAroundRoute() {
        library.routePrefetcher.stopPrefetchAroundRoute()
    }

    override suspend fun setPrefetchCorridorLengthMeters(value: Int) {
        // No bounds check happens here, so zero or negative values reach the prefetcher as given.
        library.routePrefetcher.setPrefetchCorridorLengthMeters(value)
    }
}
