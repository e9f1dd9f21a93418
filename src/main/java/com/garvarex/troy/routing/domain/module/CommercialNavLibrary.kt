/*
 * Gathers the platform ports that a navigation library supplies behind one object, so a caller
 * gets its initialization, routing, prefetch, location, map, search and simulation handles from a
 * single value. Besides these ports, it exposes platform-wide output as two flows. A StateFlow
 * keeps the latest RoutingPlatformState for any collector. A SharedFlow carries
 * RoutingPlatformEvent emissions as they happen. Because every member is a read-only property,
 * each port is reached through the library instance instead of being passed around separately.
 */
package com.garvarex.troy.routing.domain.module

import com.garvarex.troy.routing.domain.model.RoutingPlatformEvent
import com.garvarex.troy.routing.domain.model.RoutingPlatformState
import com.garvarex.troy.routing.domain.port.ConfigurationManager
import com.garvarex.troy.routing.domain.port.ConsentProvider
import com.garvarex.troy.routing.domain.port.InitializationProvider
import com.garvarex.troy.routing.domain.port.LocationProvider
import com.garvarex.troy.routing.domain.port.LocationRecorder
import com.garvarex.troy.routing.domain.port.MapDataSourceManager
import com.garvarex.troy.routing.domain.port.MapItemManager
import com.garvarex.troy.routing.domain.port.MapSession
import com.garvarex.troy.routing.domain.port.NavigationSession
import com.garvarex.troy.routing.domain.port.ProxyManager
import com.garvarex.troy.routing.domain.port.RouteManager
import com.garvarex.troy.routing.domain.port.RoutePrefetcher
import com.garvarex.troy.routing.domain.port.Router
import com.garvarex.troy.routing.domain.port.SearchEngine
import com.garvarex.troy.routing.domain.port.SimulatedLocationProvider
import com.garvarex.troy.routing.domain.port.UsageReportProvider

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface CommercialNavLibrary {
    val init: InitializationProvider
    val routeManager: RouteManager
    val configurationManager: ConfigurationManager
    val routePrefetcher: RoutePrefetcher
    val proxyManager: ProxyManager
    val locationProvider: LocationProvider
    val locationRecorder: LocationRecorder
    val router: Router
    val consent: ConsentProvider
    val usageReportProvider: UsageReportProvider
    val mapDataSourceManager: MapDataSourceManager
    val mapSession: MapSession
    /**
     * As a SharedFlow, it has no required current value, so a late collector may miss events
     * emitted before it subscribed.
     */
    val event: SharedFlow<RoutingPlatformEvent>
    /**
     * As a StateFlow, it always holds a value, so a new collector sees the current state at once.
     */
    val state: StateFlow<RoutingPlatformState>
    val visualNavigationSession: NavigationSession
    val mapItemManager: MapItemManager
    val searchEngine: SearchEngine
    val simulator: SimulatedLocationProvider
}
