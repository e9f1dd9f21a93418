/*
 * Wires the HERE-backed routing components into one object graph behind the CommercialNavLibrary
 * interface. Nearly every component is built lazily on first access, and many lazy blocks reach
 * their dependencies through the public guarded getters, so the first accessor a caller reads
 * decides what gets built and in what order. The components share the _state and _event flows,
 * which providers feed through subscribeInto, and they all run on this scope's coroutine context.
 * Apart from proxyManager, init, configurationManager, state and event, the getters pass through
 * verifyInit or verifyInitAndConsent, so callers start with init.
 */
package com.garvarex.troy.routing.adapter.here.module

import android.app.Application
import android.content.Context

import com.garvarex.troy.routing.adapter.android.port.FusedLocationProvider
import com.garvarex.troy.routing.adapter.android.port.MitmProxyManager
import com.garvarex.troy.routing.adapter.android.service.ForegroundServiceManager
import com.garvarex.troy.routing.adapter.here.port.BypassConsentProvider
import com.garvarex.troy.routing.adapter.here.port.HEREInitializationProvider
import com.garvarex.troy.routing.adapter.here.port.HERELocationRecorder
import com.garvarex.troy.routing.adapter.here.port.HEREMapDataSourceManager
import com.garvarex.troy.routing.adapter.here.port.HEREMapItemManager
import com.garvarex.troy.routing.adapter.here.port.HERERouter
import com.garvarex.troy.routing.adapter.here.port.HERESearchEngine
import com.garvarex.troy.routing.adapter.here.port.HEREUsageReportProvider
import com.garvarex.troy.routing.adapter.here.port.RouteSimulatedLocationProvider
import com.garvarex.troy.routing.adapter.here.port.ViewMapSession
import com.garvarex.troy.routing.adapter.here.port.VisualNavigationSession
import com.garvarex.troy.routing.adapter.here.port.routes.BasicReRouter
import com.garvarex.troy.routing.adapter.here.port.routes.BasicTrafficManager
import com.garvarex.troy.routing.adapter.here.port.routes.FasterRouteManager
import com.garvarex.troy.routing.adapter.here.port.routes.RetryingReRouter
import com.garvarex.troy.routing.adapter.here.util.ObservableVisualNavigator
import com.garvarex.troy.routing.adapter.here.util.RouteEngine
import com.garvarex.troy.routing.adapter.nativebridge.port.CompassSensorBearingProvider
import com.garvarex.troy.routing.domain.model.RoutingPlatformEvent
import com.garvarex.troy.routing.domain.model.RoutingPlatformState
import com.garvarex.troy.routing.domain.module.CommercialNavLibrary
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
import com.garvarex.troy.routing.domain.types.MergedLocationProvider
import com.garvarex.troy.routing.domain.types.MutableRouteManager
import com.garvarex.troy.routing.domain.types.RoutingPlatformConfigurationManager
import com.garvarex.troy.routing.utils.AndroidLogger

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 *  Simple facade class for accessing the commercial navigation library. It also connects all the
 *  various components into one system.
 *
 *  Most accessors verify initialization (and, where needed, consent) before handing out a
 *  component.
 */
internal class HERECommercialNavLibrary(
    val context: Context,
    parent: CoroutineContext
) : CommercialNavLibrary, CoroutineScope {

    /**
     * Job() is created without a parent and replaces any Job in parent, so cancelling this scope's
     * Job stops work launched here without cancelling the parent's Job. Every component below
     * receives this same context.
     */
    override val coroutineContext: CoroutineContext = parent + Job()

    private val log = AndroidLogger("[TroyRouting][HERECommercialNavLibrary]").apply { v("init") }

    private val _proxyManager by lazy { MitmProxyManager() }

    /**
     * The single mutable platform state. The init provider, consent provider, merged location
     * provider and navigation session write into it through subscribeInto, and state exposes it
     * read-only.
     */
    internal val _state = MutableStateFlow(RoutingPlatformState.defaultRoutingPlatformState())

    /**
     * Created with no replay, so an event emitted while no collector is subscribed is not
     * delivered to later collectors.
     */
    internal val _event = MutableSharedFlow<RoutingPlatformEvent>()

    /**
     * This reads the public proxyManager getter, so creating the init provider also creates the
     * proxy manager.
     */
    private val _init: InitializationProvider by lazy {
        HEREInitializationProvider(proxyManager).subscribeInto(_state, _event, this)
    }

    /**
     * Consent is bound to the state flow only and publishes no events.
     */
    private val _consent: ConsentProvider by lazy {
        BypassConsentProvider().subscribeInto(_state, this)
    }


    private val _usageReportProvider by lazy { HEREUsageReportProvider() }

    /**
     * This is built eagerly, not lazily. The search engine, map session and routing components all
     * read it, and configurationManager hands it out without a guard.
     */
    private val _configurationManager: RoutingPlatformConfigurationManager =
        RoutingPlatformConfigurationManager()

    private val _searchEngine: SearchEngine by lazy { HERESearchEngine(configurationManager) }

    /**
     * It is internal, so code elsewhere in the module can reach the route manager without going
     * through the consent check.
     */
    internal val _routeManager: MutableRouteManager by lazy { MutableRouteManager() }

    /**
     * Shares _routeManager, the same route manager the router, re-routers and navigation session
     * use.
     */
    private val _mapItemManager: HEREMapItemManager by lazy { HEREMapItemManager(_routeManager) }

    private val _mapDataSourceManager: MapDataSourceManager by lazy { HEREMapDataSourceManager() }

    private val bearingProvider by lazy { CompassSensorBearingProvider(context) }

    /**
     * The map session is registered for activity lifecycle callbacks when the application
     * context is available.
     */
    private val _mapSession: ViewMapSession by lazy {
        // Built from the guarded locationProvider and mapItemManager getters, so the first
        // mapSession access also builds the merged location provider and map item manager.
        val newMapSession = ViewMapSession(
            locationProvider, bearingProvider, configurationManager, mapItemManager,
            coroutineContext
        )
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(
            newMapSession
        )
        newMapSession
    }

    private val primaryLocationProvider: LocationProvider by lazy { FusedLocationProvider(context) }

    private val baseSimulator: SimulatedLocationProvider by lazy { RouteSimulatedLocationProvider() }

    /**
     * One object backs both locationProvider and simulator by combining the fused provider with
     * the route simulator. The cast restores the concrete type, because subscribeInto's result is
     * typed more generally.
     */
    private val _locationProvider: MergedLocationProvider by lazy {
        MergedLocationProvider(primaryLocationProvider, baseSimulator, coroutineContext)
            .subscribeInto(_state, this) as MergedLocationProvider
    }

    /**
     * Reads _locationProvider directly, so the recorder does not pass through the init and consent
     * checks.
     */
    private val _locationRecorder: LocationRecorder by lazy {
        HERELocationRecorder(_locationProvider, coroutineContext)
    }

    /**
     * The anonymous object builds the routing graph as a unit, so the router, re-routers, traffic
     * and faster-route managers and the navigation session share one RouteEngine and one
     * ObservableVisualNavigator. The whole graph is constructed the first time router or
     * visualNavigationSession is read.
     */
    private val routeContext by lazy {
        object {
            /**
             * The engine consumes the route manager's routeEvents and draws through the guarded
             * mapItemManager.
             */
            private val engine = RouteEngine(
                events = _routeManager.routeEvents,
                mapItemManager = mapItemManager
            )
            private val navigator = ObservableVisualNavigator(configurationManager, coroutineContext)
            val newRouter: Router = HERERouter(locationProvider, _routeManager, engine)
            /**
             * The same reRouter instance goes to the navigation session and, wrapped, to retrying.
             */
            private val reRouter = BasicReRouter(locationProvider, _routeManager, engine, coroutineContext)
            private val trafficManager = BasicTrafficManager(_routeManager, engine, configurationManager)
            private val dynamic = FasterRouteManager(navigator, _routeManager, configurationManager, coroutineContext)
            /**
             * Takes the guarded mapSession and locationProvider, so building this object also
             * builds the map session and the merged location provider.
             */
            val navigationSession = VisualNavigationSession(
                mapSession = mapSession,
                locationProvider = locationProvider,
                routeManager = _routeManager,
                reRouter = reRouter,
                trafficManager = trafficManager,
                configurationFlow = configurationManager,
                navigator = navigator,
                parent = coroutineContext
            ).also { navSession ->
                /**
                 * The foreground service follows the state and coroutine context of the
                 * navigation session.
                 */
                ForegroundServiceManager(context, navSession.state, navSession.coroutineContext)
            }.subscribeInto(_state, _event, this@HERECommercialNavLibrary)

            /**
             * Declared after navigationSession because it reads navigationSession.state.
             * Initializers run top to bottom, so moving it above would read the session before it
             * is assigned.
             */
            private val retrying = RetryingReRouter(
                baseReRouter = reRouter,
                navState = navigationSession.state,
                config = configurationManager,
                parent = coroutineContext
            )
        }
    }

    /**
     * These are read-only views of the backing flows, so outside callers cannot emit.
     */
    override val state: StateFlow<RoutingPlatformState> = _state

    override val event: SharedFlow<RoutingPlatformEvent> = _event

    /**
     * Left unguarded because _init needs the proxy manager before initialization has happened.
     */
    override val proxyManager: ProxyManager get() = _proxyManager

    /**
     * Left unguarded because it is the entry point that has to work before any checked accessor.
     */
    override val init: InitializationProvider get() = _init

    /**
     * Consent needs only initialization, since it is itself what the consent-checked accessors
     * depend on.
     */
    override val consent: ConsentProvider get() = verifyInit { _consent }

    override val usageReportProvider: UsageReportProvider
        get() = verifyInit { _usageReportProvider }

    override val configurationManager: ConfigurationManager get() = _configurationManager

    override val searchEngine: SearchEngine get() = verifyInitAndConsent { _searchEngine }

    override val locationProvider: LocationProvider get() = verifyInitAndConsent { _locationProvider }

    /** The merged location provider also serves as the simulator */
    override val simulator: SimulatedLocationProvider get() = verifyInitAndConsent { _locationProvider }

    override val mapSession: MapSession get() = verifyInitAndConsent { _mapSession }

    override val routeManager: RouteManager get() = verifyInitAndConsent { _routeManager }

    /**
     * Reading router forces construction of the entire routeContext graph, including the
     * navigation session and foreground service manager.
     */
    override val router: Router get() = verifyInitAndConsent { routeContext.newRouter }

    override val mapItemManager: MapItemManager get() = verifyInitAndConsent { _mapItemManager }

    override val mapDataSourceManager: MapDataSourceManager
        get() = verifyInitAndConsent { _mapDataSourceManager }

    override val visualNavigationSession: NavigationSession
        get() = verifyInitAndConsent { routeContext.navigationSession }

    override val locationRecorder: LocationRecorder
        get() = verifyInitAndConsent { _locationRecorder }

    /** visualNavigationSession implements the RoutePrefetcher interface*/
    override val routePrefetcher: RoutePrefetcher get() = visualNavigationSession as RoutePrefetcher
}
