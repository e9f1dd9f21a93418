/*
 * Watches an active HERE navigation session for faster alternatives and turns them into route
 * proposals on the shared route manager state. A HERE DynamicRoutingEngine is started on the
 * current route whenever the route state is RoutingNav, and it is fed map-matched locations and
 * section progress taken from the visual navigator callbacks. Configuration updates rebuild the
 * engine with new polling and threshold options, then restart it mid-route. Engine callbacks emit
 * route events and, when the savings pass local time and distance thresholds, put a single
 * RouteProposal into the state; accepting it switches the current route, which restarts the engine
 * on that route.
 */
package com.garvarex.troy.routing.adapter.here.port.routes

import com.here.sdk.core.engine.SDKNativeEngine
import com.here.sdk.navigation.MapMatchedLocation
import com.here.sdk.routing.Route
import com.here.sdk.routing.RoutingError
import com.here.sdk.trafficawarenavigation.DynamicRoutingEngine
import com.here.sdk.trafficawarenavigation.DynamicRoutingEngineOptions
import com.here.sdk.trafficawarenavigation.DynamicRoutingListener
import com.here.time.Duration
import com.garvarex.troy.routing.adapter.here.converter.toHereDuration
import com.garvarex.troy.routing.adapter.here.converter.toGpsCoordinate
import com.garvarex.troy.routing.adapter.here.types.extDuration
import com.garvarex.troy.routing.adapter.here.types.extLengthInMeters
import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import com.garvarex.troy.routing.adapter.here.util.ObservableVisualNavigator
import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.domain.model.NavRoute
import com.garvarex.troy.routing.domain.model.RouteCalculationReason
import com.garvarex.troy.routing.domain.model.RouteEvent
import com.garvarex.troy.routing.domain.model.RouteManagerState
import com.garvarex.troy.routing.domain.model.RouteProposal
import com.garvarex.troy.routing.domain.model.RouteState
import com.garvarex.troy.routing.domain.port.ConfigurationManager
import com.garvarex.troy.routing.domain.types.MutableRouteManager
import com.garvarex.troy.routing.utils.AndroidLogger

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Acts both as the engine's listener and as the coroutine scope for its collectors and event
 * emissions, so all work launched here shares one Job.
 */
internal class FasterRouteManager(
    observableVisualNavigator: ObservableVisualNavigator,
    private val routeManager: MutableRouteManager,
    private val config: ConfigurationManager,
    parent: CoroutineContext
) : DynamicRoutingListener, CoroutineScope {

    private val log = AndroidLogger("[TroyRouting][FasterRouteManager]")

    override val coroutineContext: CoroutineContext

    private var lastMapMatchedLocation: MapMatchedLocation? = null

    /**
     * Replaced whenever a configuration arrives with all three faster-route settings present; the
     * initial instance uses the defaults below.
     */
    private var engine : DynamicRoutingEngine = run {
        // With the following settings, the engine will call onBetterRouteFound(Route, int, int) when the following
        // conditions are met:
        // * A Route challenger was found that leads to the same destination.
        // * ETA(challengerRoute) + minTimeDifference < ETA(currentRoute) * (1 - minTimeDifferencePercentage) When both conditions are met,
        // the new route will be returned. Please note that the first criterion may be fulfilled for multiple new (alternative) routes.
        // In this case, the route with the lowest ETA will be returned.
        DynamicRoutingEngineOptions().apply {
            // With these defaults and a current ETA of 60 minutes, a challenger needs ETA + 10 <
            // 60 × 0.9 = 54, so its ETA must be under 44 minutes.
            pollInterval = Duration.ofMinutes(10)
            minTimeDifference = Duration.ofMinutes(10)
            minTimeDifferencePercentage = 0.1
        }.let {
            DynamicRoutingEngine(it)
        }
    }

    init {
        log.v("init")
        // Must be assigned before the launchIn calls below, which launch into this scope; the
        // fresh Job takes the place of any Job in parent.
        coroutineContext = parent + Job()

        // A location has to arrive before progress is forwarded: RouteProgress does nothing while
        // lastMapMatchedLocation is null, including right after clear().
        observableVisualNavigator.onEach {
            when (it) {
                is NavigationCallback.NavigableLocationUpdated -> {
                    log.v("saw navigableLocationUpdated")
                    val mapMatchedLocation = it.navigableLocation.mapMatchedLocation
                    if (mapMatchedLocation != null) {
                        log.v("setting lastMapMatchedLocation")
                        lastMapMatchedLocation = mapMatchedLocation
                    }
                }

                is NavigationCallback.RouteProgress -> {
                    lastMapMatchedLocation?.let { location ->
                        log.v("updating engine current location")
                        // Research if we should use getCurrentMapMatchedLocation() or this
                        // lastMapMatchedLocation
                        engine.updateCurrentLocation(location, it.progress.sectionIndex)
                    }
                }

                else -> Unit
            }

        }.launchIn(this)

        // Every state emission, including proposal changes made by this class, stops the engine
        // and drops the stored location, then restarts the engine only for RoutingNav.
        routeManager.routeManagerState.onEach { rm ->
            clear()
            when (val routeState = rm.currentRoute) {
                is RouteState.RoutingNav -> {
                    // Passing this as listener routes the engine's results to onBetterRouteFound
                    // and onRoutingError.
                    engine.start(routeState.route.hereRoute, this@FasterRouteManager)
                }

                else -> Unit
            }
        }.launchIn(this)

        // Runs for each configuration emission; if any of the three values is null, the current
        // engine and its options are kept.
        config.onEach { configuration ->
            val routerConfig = configuration.routerConfig
            val refreshInterval = routerConfig.fasterRouteRefreshInterval
            val minTimeDiff = routerConfig.fasterRouteMinTimeDifference
            val minTimeDiffPercent = routerConfig.fasterRouteMinTimeDifferencePercent
            if (refreshInterval != null && minTimeDiff != null && minTimeDiffPercent != null) {
                DynamicRoutingEngineOptions().apply {
                    pollInterval = refreshInterval.toHereDuration()
                    minTimeDifference = minTimeDiff.toHereDuration()
                    minTimeDifferencePercentage = minTimeDiffPercent
                }.also { options ->
                    engine.stop()
                    try {
                        // If no shared native engine exists, no replacement is made and the old
                        // engine stays stopped until the next RoutingNav state starts it again.
                        SDKNativeEngine.getSharedInstance()?.let {
                            log.v("creating new DynamicRoutingEngine")
                            // The state collector only reacts to route changes, so an engine
                            // rebuilt mid-route is started here on the route that is already
                            // current.
                            engine = DynamicRoutingEngine(it, options)

                            // kick the system into gear in case we were mid-route
                            when (val routeState = routeManager.routeManagerState.value.currentRoute) {
                                is RouteState.RoutingNav -> {
                                    engine.start(routeState.route.hereRoute, this@FasterRouteManager)
                                }

                                else -> Unit
                            }
                        }
                    } catch (e: Exception) {
                        log.e("failed to create new shared instance.")
                    }
                }
            }
        }.launchIn(this)
    }

    /**
     * Called at the start of each route state emission, so the engine never keeps running on a
     * route that is no longer current.
     */
    private fun clear() {
        log.v("clear")
        engine.stop()
        lastMapMatchedLocation = null
    }

    /**
     * May be called with a "better" route, but Here does not compare to our current route
     * refuse to make a proposal for a route that does not have significant time or distance savings
     *
     * The DynamicRoutingEngine will call onBetterRouteFound(Route, int, int) when the following
     * conditions are met:
     *
     * A Route challenger was found that leads to the same destination.
     *
     * ETA(challengerRoute) + minTimeDifference < ETA(currentRoute) * (1 - minTimeDifferencePercentage) When both conditions are met,
     * the new route will be returned. Please note that the first criterion may be fulfilled for multiple new (alternative) routes.
     * In this case, the route with the lowest ETA will be returned.
     *
     * In this lambda, we are enforcing the configured minimum time difference parameter
     *      (not the minTimeDifferencePercentage).
     *
     *
     * @param newRoute the "better" route at this time
     * @param etaDifferenceInSeconds delta from the old route
     * @param distanceDifferenceInMeters delta from the old route
     */
    override fun onBetterRouteFound(newRoute: Route, etaDifferenceInSeconds: Int, distanceDifferenceInMeters: Int) {
        log.v("onBetterRouteFound $etaDifferenceInSeconds, $distanceDifferenceInMeters")

        // mapping one-off
        val navRoute = NavRoute(
            navRouteUuid = UUID.randomUUID(),
            hereRoute = newRoute
        )

        // compute waypoints for the route proposal
        // starting point of this route.
        val startPosition: GPSCoordinate? = newRoute.geometry.vertices.firstOrNull()?.toGpsCoordinate()
        // destination of this route.
        val destination: GPSCoordinate? = newRoute.geometry.vertices.lastOrNull()?.toGpsCoordinate()
        // last known map-matched position, if any.
        val deviatingCoordinates: GPSCoordinate? = lastMapMatchedLocation?.coordinates?.toGpsCoordinate()

        // Order is start, last matched position, destination, with missing entries dropped; with
        // no stored location only the two route ends remain.
        val waypoints = listOf(startPosition, deviatingCoordinates, destination).mapNotNull { it }

        // Launched so the engine callback does not suspend; this success event is emitted for
        // every callback, whether or not a proposal follows.
        launch {
            routeManager.routeEvents.emit(RouteEvent.RouteCalculationSuccess(
                navRouteUuid = navRoute.navRouteUuid,
                waypoints = waypoints,
                calculationReason = RouteCalculationReason.DYNAMIC_ROUTING_CHECK,
                totalDistanceMeters = newRoute.extLengthInMeters(),
                totalTimeMin = newRoute.extDuration().toMinutes().toInt()
            ))
        }

        // Falls back to 300 seconds when no minimum is configured. With the threshold at 300, 420
        // s and 1000 m saved proposes the route, while 420 s and 500 m, or 250 s and 1000 m, only
        // log the calculation event.
        val etaThreshold = config.value.routerConfig.fasterRouteMinTimeDifference?.inWholeSeconds ?: 300     // default
        // makign the assumption that they pass us deltas
        val timeDiff = etaDifferenceInSeconds.toLong()
        // if we don't have that much time/distance improvement, we're done
        if (timeDiff < etaThreshold || distanceDifferenceInMeters < 800) {
            // nope, don't propose this
        } else {
            // Emitted even when betterRouteFound then skips because a proposal is already pending.
            launch {
                routeManager.routeEvents.emit(RouteEvent.FasterRouteProposed(
                    navRouteUuid = navRoute.navRouteUuid,
                    etaDifferenceSeconds = etaDifferenceInSeconds,
                    distanceDifferenceMeters = distanceDifferenceInMeters
                ))
            }
            // toMinutes truncates, so 450 seconds becomes 7 minutes.
            betterRouteFound(navRoute, distanceDifferenceInMeters, Duration.ofSeconds(timeDiff).toMinutes())
        }

    }


    /**
     * propose swapping to a faster route, unless a proposal is already pending
     */

    private fun betterRouteFound(newRoute: NavRoute, distanceImprovementMeters: Int, timeImprovementMin: Long) {

        // Keeps at most one pending proposal: the check reads the current state, and the update
        // below replaces proposedRoutes with a list that holds only this proposal.
        log.v("betterRouteFound $newRoute")

        // quick check that might not be thread-safe on proposing more than one route at a time.
        if (routeManager.routeManagerState.value.proposedRoutes.isNotEmpty()) {
            log.d("already proposing a route. skipping new route proposal")
            return
        }

        // start putting together a route proposal
        val proposal = RouteProposal(
            route = newRoute,
            selector = {
                routeManager.routeEvents.emit(RouteEvent.RouteChoice(newRoute.navRouteUuid, true))
                routeManager.routeManagerState.value =
                    RouteManagerState(RouteState.RoutingNav(newRoute), listOf())
            },
            decliner = {
                routeManager.routeEvents.emit(RouteEvent.RouteChoice(newRoute.navRouteUuid, false))
                routeManager.routeManagerState.update { state ->
                    state.copy(proposedRoutes = listOf())
                }
            },
            diffDistanceMeters = distanceImprovementMeters,
            diffTimeMin = timeImprovementMin,
            calculationReason = RouteCalculationReason.DYNAMIC_ROUTING_CHECK,
            tags = listOf()
        )
        // selector makes the new route current and clears proposals, which through the state
        // collector restarts the engine on that route; decliner only clears proposals, keeping the
        // current route.
        log.v("built a proposal $proposal")

        // throw the route proposal into the system
        routeManager.routeManagerState.update { state ->
            state.copy(
                proposedRoutes = listOfNotNull(proposal)
            )
        }
        // This update is a new state value, so the state collector stops the engine and restarts
        // it on the unchanged current route.
        log.v("successfully set value")

    }

    /**
     * The failure is emitted asynchronously and carries the routing error's enum name with a
     * routes_ prefix; the engine and state are left untouched.
     */
    override fun onRoutingError(routingError: RoutingError) {
        log.v("onRoutingError")
        launch {
            routeManager.routeEvents.emit(RouteEvent.RouteCalculationFailure(
                calculationReason = RouteCalculationReason.DYNAMIC_ROUTING_CHECK,
                failureReason = "routes_${routingError.name}"
            ))
        }
    }



}
