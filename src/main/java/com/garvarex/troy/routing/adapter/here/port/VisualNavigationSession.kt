/*
 * Connects a HERE visual navigator to the app's navigation and route-prefetch ports. On
 * construction it feeds provider locations into the navigator. It then starts four collectors in
 * its own child job. Route-manager state pushes the current route and traffic override into the
 * navigator and map. Configuration sets maneuver notification language and units, map view-area
 * changes move the navigation camera's principal point, and navigation state starts or cancels
 * arrival-area tracking. State and events come from the wrapped HERENavigationSession, which hears
 * about route changes through a shared signal flow.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.core.Anchor2D
import com.here.sdk.core.GeoBox
import com.here.sdk.core.LanguageCode
import com.here.sdk.core.engine.SDKNativeEngine
import com.here.sdk.navigation.DynamicCameraBehavior
import com.here.sdk.navigation.ManeuverNotificationOptions
import com.here.sdk.routing.TrafficOnRoute
import com.garvarex.troy.routing.adapter.here.converter.GPSCoordinateConverter
import com.garvarex.troy.routing.adapter.here.converter.LanguageCodeConverter
import com.garvarex.troy.routing.adapter.here.converter.UnitSystemConverter
import com.garvarex.troy.routing.adapter.here.converter.toGeoCoordinate
import com.garvarex.troy.routing.adapter.here.converter.toGpsCoordinate
import com.garvarex.troy.routing.adapter.here.types.ReRouter
import com.garvarex.troy.routing.adapter.here.types.TrafficManager
import com.garvarex.troy.routing.adapter.here.types.launchListener
import com.garvarex.troy.routing.adapter.here.util.ObservableVisualNavigator
import com.garvarex.troy.routing.adapter.here.util.asManeuverManager
import com.garvarex.troy.routing.domain.model.AttachedNavigationSession
import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.domain.model.MapViewTrackingMode
import com.garvarex.troy.routing.domain.model.NavigationState
import com.garvarex.troy.routing.domain.model.RouteState
import com.garvarex.troy.routing.domain.model.RoutingPlatformConfiguration
import com.garvarex.troy.routing.domain.model.ViewArea
import com.garvarex.troy.routing.domain.port.LocationProvider
import com.garvarex.troy.routing.domain.port.MapSession
import com.garvarex.troy.routing.domain.port.NavigationSession
import com.garvarex.troy.routing.domain.port.RouteManager
import com.garvarex.troy.routing.domain.port.RoutePrefetcher
import com.garvarex.troy.routing.utils.AndroidLogger

import java.util.UUID

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class VisualNavigationSession(
    private val mapSession: MapSession,
    locationProvider: LocationProvider,
    routeManager: RouteManager,
    reRouter: ReRouter,
    trafficManager: TrafficManager,
    configurationFlow: StateFlow<RoutingPlatformConfiguration>,
    private val navigator: ObservableVisualNavigator,
    parent: CoroutineContext
) : NavigationSession, RoutePrefetcher, CoroutineScope {
    /**
     * A fresh Job under the parent lets every collector launched here be cancelled together; the
     * inner session receives this same context, so its job is a child of this one.
     */
    override val coroutineContext = parent + Job(parent[Job])

    private val gpsCoordinateConverter = GPSCoordinateConverter()
    /**
     * Built on first use, so the shared SDK engine must exist before the first prefetch call;
     * otherwise error throws an IllegalStateException.
     */
    private val routePrefetcher: com.here.sdk.prefetcher.RoutePrefetcher by lazy {
        com.here.sdk.prefetcher.RoutePrefetcher(
            SDKNativeEngine.getSharedInstance()
                ?: error("SDKNativeEngine not available")
        )
    }

    /**
     * Carries the UUID of the route just set on the navigator, or null when the route is cleared.
     * With no replay or buffer, an emission made while nothing collects is dropped, and otherwise
     * emit suspends the route collector until every subscriber has received it.
     */
    private val routeSetSignal = MutableSharedFlow<UUID?>()

    private val session = HERENavigationSession(
        navigator,
        routeManager,
        reRouter,
        trafficManager,
        navigator.nav.asManeuverManager(),
        {
            // Reads the latest location snapshot on demand, yielding null until a location with
            // coordinates has arrived.
            locationProvider.locations.value?.coordinates
                ?.toGpsCoordinate()
        },
        routeSetSignal = routeSetSignal,
        parent = coroutineContext
    )

    override val state = session.state
    override val event = session.event

    /**
     * A single instance shared by the active-camera callback and updateNavigationCamera, so
     * principal-point changes reach whichever navigator currently uses it.
     */
    private val navigationCameraBehavior = DynamicCameraBehavior()

    val log = AndroidLogger("[TroyRouting][VisualNavigationSession]")

    private val languageCodeConverter = LanguageCodeConverter()
    private val unitSystemConverter = UnitSystemConverter()

    init {
        log.v("init")

        // The navigator itself is the listener, with this session as the scope for the launch.
        locationProvider.launchListener(navigator.nav, this)

        routeManager.routeManagerState
            .onEach { routeManagerState ->
                log.v("routeProvider.routeManagerState.collect: $routeManagerState")

                // if there is a new route, set traffic override to null
                // we might be resetting it to the same route, but that's the typical flow
                val route = (routeManagerState.currentRoute as? RouteState.RoutingNav)?.route
                // Traffic is cleared before the new route is assigned, so an override built for
                // the old route never sits on one with different sections. The signal is emitted
                // only after the route is set. A NonRoutingNav or RoutingDisabled state makes
                // route null, which clears the navigator route and emits null.
                if (navigator.nav.route != route?.hereRoute) {
                    log.v("got new route. setting navigator route to ${route?.hereRoute}")
                    navigator.nav.trafficOnRoute = null
                    navigator.nav.route = route?.hereRoute
                    routeSetSignal.emit(route?.navRouteUuid)
                }

                // Runs after the route block, so the override is checked against the route just
                // assigned. If safeSetTrafficOverride rejects it, the values still differ and the
                // check repeats on the next state emission.
                if (navigator.nav.trafficOnRoute != route?.hereTrafficOverride) {
                    log.v("got new trafficOnRoute. setting trafficOnRoute to ${route?.hereTrafficOverride}")
                    safeSetTrafficOverride(route?.hereTrafficOverride)
                }

                // navigation rendering is attached to the map unless routing is disabled
                mapSession.attachedNavigationSession = (
                    when (routeManagerState.currentRoute) {
                        // Both navigating states attach rendering, and each emission builds a new
                        // AttachedNavigationSession object.
                        RouteState.NonRoutingNav, is RouteState.RoutingNav -> {
                            attachedNavigationSession()
                        }

                        RouteState.RoutingDisabled -> {
                            null
                        }

                    }
                )

                // The current route is null unless the state is RoutingNav, and the destination
                // pin below receives the same value.
                mapSession.setProposedRoute(routeManagerState.proposedRoutes.map { it.route }, route)

                // if we're actively routing, we want to indicate the current destination on the map
                mapSession.setActiveNavDestinationPin(route)
            }
            .launchIn(this)

        configurationFlow
            .onEach { configuration ->
                log.v("configProvider.change.collect: $configuration")
                // A language that fails to convert falls back to EN_US rather than leaving the
                // options unset.
                navigator.nav.setManeuverNotificationOptions(
                    ManeuverNotificationOptions().apply {
                        language = languageCodeConverter
                            .resultOutbound(configuration.language)
                            .getOrDefault(LanguageCode.EN_US)
                        unitSystem = unitSystemConverter.convertOutbound(configuration.unitSystem)
                    })
            }
            .launchIn(this)

        mapSession.mapViewState
            .distinctUntilChangedBy { it.principalArea }
            .onEach { mapViewState ->
                updateNavigationCamera(mapViewState.principalArea)
            }
            .launchIn(this)

        session.state.onEach { state ->
            when (state) {
                is NavigationState.Arrival -> {
                    // Each Arrival emission restarts tracking, because handleArrivalTracking
                    // cancels any earlier tracker first.
                    handleArrivalTracking(locationProvider, mapSession)
                }

                else -> {
                    // we're not arriving to any destination, just clean up internal state
                    locationArrivalAreaTracker?.cancel()
                    locationArrivalAreaTracker = null
                }
            }
        }.launchIn(this)
    }

    /**
     * Attaching starts rendering into the given view, enables the custom indicator and shows the
     * route; detaching undoes the first two. The idle camera sets no behavior, so the navigator
     * stops steering the camera.
     */
    private fun attachedNavigationSession(): AttachedNavigationSession {
        return AttachedNavigationSession(
            start = {
                navigator.nav.startRendering(it)
                navigator.nav.customLocationIndicator?.enable(it)
                navigator.nav.setRouteVisible(true)
            },
            stop = {
                navigator.nav.stopRendering()
                navigator.nav.customLocationIndicator?.disable()
            },
            startTrack = {
                updateNavigationCamera(mapSession.mapViewState.value.principalArea)
                navigator.nav.cameraBehavior = navigationCameraBehavior
            },
            stopTrack = {
                navigator.nav.cameraBehavior = null
            }
        )
    }

    /**
     * For a Rectangle, the coordinates are used directly as normalized values: the horizontal
     * point is the midpoint and the vertical point lies 80% of the way down. For example, topLeft
     * (0.0, 0.0) and bottomRight (1.0, 0.6) give (0.5, 0.48). EntireScreen always gives (0.5,
     * 0.7).
     */
    private fun updateNavigationCamera(principalArea: ViewArea) {
        // The GPS indicator anchor point is what we consider the
        // principal point for the navigation camera. It is placed horizontally centered and
        // in the lower part of the visible map area, depending on whether the map view sits
        // inside a drawer or not.
        navigationCameraBehavior.normalizedPrincipalPoint = when (principalArea) {
            is ViewArea.EntireScreen -> Anchor2D(
                0.5,
                0.7,
            )

            is ViewArea.Rectangle -> Anchor2D(
                (
                        (principalArea.bottomRight.x + principalArea.topLeft.x)
                            / 2
                        ),
                (
                        (principalArea.bottomRight.y - principalArea.topLeft.y)
                            * 0.8
                            + principalArea.topLeft.y
                        )
            )
        }
    }

    /**
     * Job of the running arrival-area collector, or null when not arriving; it is replaced by
     * handleArrivalTracking and cleared by the state collector.
     */
    private var locationArrivalAreaTracker: Job? = null

    private fun handleArrivalTracking(
        locationProvider: LocationProvider,
        mapSession: MapSession
    ) {
        // hide the route and center the GPS indicator vertically
        navigator.nav.setRouteVisible(false)
        // Keeps the current horizontal position, defaulting to 0.5, and centers vertically; if no
        // camera behavior is set, both safe calls do nothing.
        val lastNormalizedPrincipalPoint = navigator.nav.cameraBehavior
            ?.normalizedPrincipalPoint
        navigator.nav.cameraBehavior?.normalizedPrincipalPoint = Anchor2D(
            lastNormalizedPrincipalPoint?.horizontal ?: 0.5,
            0.5
        )

        // disable updating the camera quietly here
        val destinationLocation = navigator.nav.route
            ?.geometry
            ?.vertices
            ?.lastOrNull()
            ?: return
        // Reached only when the route has a last vertex. Without one the method returns with the
        // route hidden and no tracking started. Clearing the behavior stops the navigator from
        // driving the camera while the map tracks the arrival area.
        navigator.nav.cameraBehavior = null

        // only track updates on the string of real world locations that are highly relevant to arrival
        locationArrivalAreaTracker?.cancel()
        // On every location update, the box spanning the current position and the destination is
        // rebuilt and padded on each side. For example, points 1 km apart north–south give a box
        // about 1 km tall, which becomes about 1.4 km tall after 200 m padding at top and bottom.
        // Updates without coordinates are skipped.
        locationArrivalAreaTracker = locationProvider.locations.onEach { realWorldLocation ->
            val currentCoordinates = realWorldLocation?.coordinates ?: return@onEach

            val geoBox = GeoBox.containing(
                listOf(
                    currentCoordinates,
                    destinationLocation
                )
            ) as GeoBox
            try {
                val expandedGeoBox = geoBox.expandedBy(
                    ARRIVAL_AREA_EXPANSION_METERS,
                    ARRIVAL_AREA_EXPANSION_METERS,
                    ARRIVAL_AREA_EXPANSION_METERS,
                    ARRIVAL_AREA_EXPANSION_METERS
                )
                mapSession.startTracking(MapViewTrackingMode.TrackingArea(expandedGeoBox))
            } catch (e: Exception) {
                log.e("Failed to expand geoBox: $e")
                mapSession.startTracking(MapViewTrackingMode.TrackingArea(geoBox))
            }
        }.launchIn(this)
    }

    /**
     * Converts to a HERE coordinate and returns the navigator's remaining distance to it.
     */
    fun distanceToCoordinate(coordinate: GPSCoordinate): Int? {
        return navigator.nav.calculateRemainingDistanceInMeters(coordinate.toGeoCoordinate())
    }

    /**
     * A null override always clears. With no route set, the existing override is left in place.
     * The override is rejected whole if it has more traffic sections than the route has sections,
     * or if any section has more traffic spans than route spans. For example, a 2-section route
     * with a 3-section override is rejected. The returns inside the inline forEachIndexed exit
     * this method, not just the loop.
     */
    private fun safeSetTrafficOverride(trafficOnRoute: TrafficOnRoute?) {
        if (trafficOnRoute == null) {
            navigator.nav.trafficOnRoute = null
            return
        }

        val route = navigator.nav.route ?: return

        if (trafficOnRoute.trafficSections.size > route.sections.size) return

        trafficOnRoute.trafficSections.forEachIndexed { sectionIndex, trafficOnSection ->
            val section = route.sections.getOrNull(sectionIndex) ?: return
            if (trafficOnSection.trafficSpans.size > section.spans.size) {
                log.e("traffic span length mismatch. skipping assignment")
                return
            }
        }

        log.v("safe to assign traffic on route")
        navigator.nav.trafficOnRoute = trafficOnRoute
    }

    /**
     * Converts the domain coordinate to a HERE coordinate and delegates to the SDK prefetcher.
     */
    override suspend fun prefetchAroundLocationWithRadius(
        location: GPSCoordinate,
        radiusInMeters: Double
    ) {
        routePrefetcher.prefetchAroundLocationWithRadius(
            gpsCoordinateConverter.convertOutbound(location), radiusInMeters
        )
    }

    override suspend fun stopPrefetchAroundRoute() {
        routePrefetcher.stopPrefetchAroundRoute()
    }

    override suspend fun prefetchAroundCurrentRouteOnIntervals() {
        // The navigator is passed so that interval prefetching follows whatever route it holds.
        routePrefetcher.prefetchAroundRouteOnIntervals(navigator.nav)
    }

    /**
     * The corridor getter and setter pass straight through to the SDK prefetcher, so they also
     * trigger its lazy construction.
     */
    override suspend fun getPrefetchCorridorLengthMeters(): Int {
        return routePrefetcher.prefetchCorridorLengthMeters
    }

    override suspend fun setPrefetchCorridorLengthMeters(value: Int) {
        routePrefetcher.prefetchCorridorLengthMeters = value
    }

    companion object {
        /**
         * Padding in meters added to every side of the arrival box.
         */
        private const val ARRIVAL_AREA_EXPANSION_METERS = 200.0
    }
}
