/*
 * Adapts HERE SDK navigation callbacks and route-manager output into a single navigation state
 * stream and a separate stream of one-off navigation events. The init block starts independent
 * collectors in the session's own coroutine scope: route-manager state picks the base state
 * (routing, proposal, non-routing or idle), route events map to searching, rerouting or failure
 * states, and SDK callbacks patch progress, lanes, speed, arrival, TTS and warnings into the
 * current state. All collectors write the same MutableStateFlow, most through update so that
 * concurrent patches compose. Every state and event is stamped with the id from the session UUID
 * manager, which is ended when navigation stops.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.navigation.DimensionRestrictionType
import com.here.sdk.navigation.DistanceType
import com.here.sdk.navigation.RouteProgress
import com.garvarex.troy.routing.adapter.here.converter.LaneAssistInfoConverter
import com.garvarex.troy.routing.adapter.here.converter.RoadShieldInfoConverter
import com.garvarex.troy.routing.adapter.here.converter.TollConverter
import com.garvarex.troy.routing.adapter.here.converter.toGpsCoordinate
import com.garvarex.troy.routing.adapter.here.types.ManeuverManager
import com.garvarex.troy.routing.adapter.here.types.ReRouter
import com.garvarex.troy.routing.adapter.here.types.TrafficManager
import com.garvarex.troy.routing.adapter.here.types.extAction
import com.garvarex.troy.routing.adapter.here.types.extCoordinates
import com.garvarex.troy.routing.adapter.here.types.extDuration
import com.garvarex.troy.routing.adapter.here.types.extLengthInMeters
import com.garvarex.troy.routing.adapter.here.types.extManeuverIndex
import com.garvarex.troy.routing.adapter.here.types.extRemainingDistanceInMeters
import com.garvarex.troy.routing.adapter.here.types.extRemainingDuration
import com.garvarex.troy.routing.adapter.here.types.extTrafficDelay
import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import com.garvarex.troy.routing.adapter.here.util.exitNumber
import com.garvarex.troy.routing.adapter.here.util.findNextRoadShieldIconProperties
import com.garvarex.troy.routing.adapter.here.util.rerouterLimiter
import com.garvarex.troy.routing.adapter.here.util.roadName
import com.garvarex.troy.routing.domain.model.CurrentNavigationInfo
import com.garvarex.troy.routing.domain.model.DestinationInfo
import com.garvarex.troy.routing.domain.model.DriverNavigationNotificationReason
import com.garvarex.troy.routing.domain.model.FutureManeuverInfo
import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.domain.model.GenericRouteEvent
import com.garvarex.troy.routing.domain.model.NavRoute
import com.garvarex.troy.routing.domain.model.NavSessionType
import com.garvarex.troy.routing.domain.model.NavigationEvent
import com.garvarex.troy.routing.domain.model.NavigationEvent.DestinationReached
import com.garvarex.troy.routing.domain.model.NavigationEvent.LocationDeparted
import com.garvarex.troy.routing.domain.model.NavigationEvent.NavSessionCompleted
import com.garvarex.troy.routing.domain.model.NavigationEvent.NavSessionCreated
import com.garvarex.troy.routing.domain.model.NavigationEvent.RerouteInitiated
import com.garvarex.troy.routing.domain.model.NavigationEvent.TTS
import com.garvarex.troy.routing.domain.model.NavigationState
import com.garvarex.troy.routing.domain.model.NavigationState.ActiveNavigation
import com.garvarex.troy.routing.domain.model.NavigationState.Arrival
import com.garvarex.troy.routing.domain.model.NavigationState.DisplayingProposedRoute
import com.garvarex.troy.routing.domain.model.NavigationState.NewRouteProposal
import com.garvarex.troy.routing.domain.model.NavigationState.NoRouteNavigation
import com.garvarex.troy.routing.domain.model.NavigationState.NotNavigating
import com.garvarex.troy.routing.domain.model.NavigationState.Rerouting
import com.garvarex.troy.routing.domain.model.NavigationState.RoutingFailure
import com.garvarex.troy.routing.domain.model.NavigationState.SearchingForRoute
import com.garvarex.troy.routing.domain.model.NavigationState.StartingNavigation
import com.garvarex.troy.routing.domain.model.NavigationWarning
import com.garvarex.troy.routing.domain.model.NextManeuverInfo
import com.garvarex.troy.routing.domain.model.ProposedRouteInfo
import com.garvarex.troy.routing.domain.model.RailwayCrossingNotification
import com.garvarex.troy.routing.domain.model.RouteCalculationReason.DYNAMIC_ROUTING_CHECK
import com.garvarex.troy.routing.domain.model.RouteCalculationReason.INITIAL
import com.garvarex.troy.routing.domain.model.RouteCalculationReason.REROUTING
import com.garvarex.troy.routing.domain.model.RouteCalculationReason.TRAFFIC_REFRESH
import com.garvarex.troy.routing.domain.model.RouteCalculationReason.USER_ROUTE_STOP_CHANGED
import com.garvarex.troy.routing.domain.model.RouteEvent
import com.garvarex.troy.routing.domain.model.RouteProposal
import com.garvarex.troy.routing.domain.model.RouteState
import com.garvarex.troy.routing.domain.model.SpeedInfo
import com.garvarex.troy.routing.domain.model.TruckRestrictionHeightNotification
import com.garvarex.troy.routing.domain.model.TruckRestrictionLengthNotification
import com.garvarex.troy.routing.domain.model.TruckRestrictionWidthNotification
import com.garvarex.troy.routing.domain.model.WithCurrentNavigation
import com.garvarex.troy.routing.domain.model.WithNavRoute
import com.garvarex.troy.routing.domain.model.updateCurrentSpeed
import com.garvarex.troy.routing.domain.model.updateEffectiveSpeedLimit
import com.garvarex.troy.routing.domain.port.NavigationSession
import com.garvarex.troy.routing.domain.port.RouteManager
import com.garvarex.troy.routing.domain.types.SessionUuidManager
import com.garvarex.troy.routing.utils.AndroidLogger

import java.util.UUID

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

// HERE implementation of NavigationSession - presents a higher level view for HERE SDK
class HERENavigationSession(
    callbacks: Flow<NavigationCallback>,
    routeManager: RouteManager,
    private val reRouter: ReRouter,
    private val trafficManager: TrafficManager,
    private val maneuverManager: ManeuverManager,
    private val getLocation: () -> GPSCoordinate?,
    internal var routeSetSignal: SharedFlow<UUID?>,
    parent: CoroutineContext,
) : NavigationSession, CoroutineScope {
    // Session state properties
    private var lastSeenSpeedLimit: Double? = null

    /**
     * Adding a child Job of the parent's gives the session its own job, so everything launched with
     * launchIn(this) and the fire-and-forget traffic refresh runs under it and ends with the parent.
     */
    override val coroutineContext: CoroutineContext = parent + Job(parent[Job])

    // Logging and utility converters
    internal val log = AndroidLogger("[TroyRouting][HERENavigationSession]")
    /**
     * Turns HERE lane data into domain lane info; only the lane-assistance collector uses it.
     */
    private val laneAssistInfoConverter = LaneAssistInfoConverter()
    /**
     * Used only when building the next maneuver's road-shield info in
     * progressToCurrentNavigationInfo.
     */
    private val roadShieldInfoConverter = RoadShieldInfoConverter()
    /**
     * Used when listing tolls for a route proposal, where a failed conversion is logged and that
     * toll is skipped.
     */
    private val tollConverter = TollConverter()

    // Internal state management
    private val _state = MutableStateFlow<NavigationState>(NotNavigating)
    /**
     * Read-only view of the state machine; its current value also feeds the reroute limiter and
     * the proposal and cancellation handlers.
     */
    override val state: StateFlow<NavigationState> = _state
    /**
     * A replay of 5 means a collector that subscribes late still receives the five most recent
     * events, such as NavSessionCreated or LocationDeparted.
     */
    private val _event = MutableSharedFlow<NavigationEvent>(replay = 5)
    /**
     * Carries one-shot notifications (TTS, warnings, session lifecycle) that are not part of the
     * persistent state.
     */
    override val event: SharedFlow<NavigationEvent> = _event

    /**
     * Provides the activeRouteUuid stamped on every state and event; it is ended when navigation
     * returns to NotNavigating.
     */
    internal val sessionManager = SessionUuidManager()

    /**
     * Each chain below is launched at construction and collects until the session's job is
     * cancelled; launchIn returns at once, so the collectors run concurrently.
     */
    init {
        log.v("init")

        // Initialize the reactive state machine components on object creation
        routeManager.routeManagerState
            .distinctUntilChanged { old, new -> old == new }
            .map { routeManagerState ->
                // Map the route manager state to a navigation state
                val currentRoute = routeManagerState.currentRoute
                // Dispatches on the route state as NavigationStateCollector does: an
                // active route wins over proposals, and with routing disabled proposals win over
                // stopped.
                val proposedRoutes = routeManagerState.proposedRoutes
                // Handlers here may suspend, for example up to 500 ms in handleRoutingNav, and
                // this holds back the next route-manager state until they return.
                when (currentRoute) {
                    // Proposals are passed along so that a route offered during active navigation
                    // becomes a NewRouteProposal rather than restarting navigation.
                    is RouteState.RoutingNav -> handleRoutingNav(currentRoute.route, proposedRoutes)
                    // Navigation without a route, for example when the driver moves with no
                    // destination set.
                    RouteState.NonRoutingNav -> handleNonRoutingNav()
                    // Only a non-empty list reaches handleRoutingDisabledWithProposal, which relies
                    // on it when it falls back to proposals.first().
                    RouteState.RoutingDisabled -> if (proposedRoutes.isEmpty()) {
                        handleRoutingDisabledNoProposal()
                    } else {
                        handleRoutingDisabledWithProposal(proposedRoutes)
                    }
                }
            }
            .onEach { navState ->
                // Process each new state emitted from the state machine
                log.v("Combine dispatched to: $navState")
                // This is a plain assignment, not an update, so a new route-manager state replaces
                // whatever the callback collectors had patched in.
                _state.value = navState
            }
            .launchIn(this)

        // Process route events and convert them to navigation states
        routeManager.routeEvents
            .map { routeEvent ->
                when (routeEvent) {
                    is RouteEvent.RouteCalculationInitiated -> handleRouteCalculationInitiated(routeEvent)
                    is RouteEvent.RouteCalculationFailure -> handleRouteCalculationFailure(routeEvent)
                    is RouteEvent.RouteCalculationSuccess -> handleRouteCalculationSuccess(routeEvent)
                    is RouteEvent.RouteCancellation -> handleRouteCancellation()
                    is GenericRouteEvent -> handleGenericRouteEvent(routeEvent)
                    else -> null
                }
            }
            .filterNotNull()
            .onEach { navState -> _state.update { navState } }
            .launchIn(this)

        // Handle route arrival detection
        callbacks
            .filterIsInstance<NavigationCallback.DestinationReached>()
            .map { Arrival(sessionManager.current()) }
            .onEach { arrival ->
                val currentState = _state.value
                // Both this callback and the distance check below can detect arrival; the guard
                // keeps DestinationReached from being emitted again once the state is already
                // Arrival.
                if (currentState !is Arrival) {
                    // Marks arrival as coming from the SDK callback, as opposed to the distance
                    // check in the progress collector.
                    log.v("Destination reached - NavigationCallback")
                    // Emits the event and then sets the Arrival state.
                    handleRouteArrival()
                }
            }
            .launchIn(this)

        // If we're at the end by distance, handle it
        callbacks
            .filterIsInstance<NavigationCallback.RouteProgress>()
            .map { it.progress }
            .onEach { progress ->
                val remainingDistance = progress.sectionProgress.last().extRemainingDistanceInMeters()
                // Uses the remaining distance of the last section, meaning to the final
                // destination, compared strictly against 161 m. For example, 120 m with at most
                // one maneuver left counts as arrival, while 120 m with two maneuvers left is
                // handled as normal progress.
                val isLowDistance = remainingDistance < DEST_ARRIVAL_THRESHOLD_METERS
                // Requires sectionProgress to be non-empty, since last() throws on an empty list.
                if (_state.value !is Arrival && progress.isApproachingDestination() && isLowDistance) {
                    // This runs only while the state is not yet Arrival, so later progress updates
                    // near the end fall through to the normal update path.
                    handleRouteArrival()
                } else {
                    // A null result from progressToCurrentNavigationInfo keeps the previous state
                    // unchanged; the same happens for any state that is neither
                    // WithCurrentNavigation nor StartingNavigation.
                    _state.update { navState ->
                        progressToCurrentNavigationInfo(navState, progress)
                            ?.let {
                                // The first valid progress update moves StartingNavigation to
                                // ActiveNavigation. States that already carry navigation info only
                                // have it replaced.
                                when (navState) {
                                    is WithCurrentNavigation<*> -> navState.updateInfo(it)
                                    is StartingNavigation -> ActiveNavigation(sessionManager.current(), navState.navRouteUuid, currentNavigationInfo = it)
                                    else -> navState
                                }
                            } ?: navState
                    }
                }
            }
            .launchIn(this)

        // Handle lane assistance updates
        callbacks
            .filterIsInstance<NavigationCallback.ManeuverViewLaneAssist>()
            .map { it.lanesForNextManeuver }
            .onEach { maybeLaneAssistInfo ->
                _state.update {
                    // Lane info is applied only to states that carry navigation info; elsewhere
                    // the update is dropped. mapNotNull discards lanes the converter cannot map,
                    // so the stored list may be shorter than the SDK's.
                    when (it) {
                        is WithCurrentNavigation<*> -> it.updateInfo(
                            it.currentNavigationInfo.copy(
                                nextManeuverViewLaneAssistInfo = maybeLaneAssistInfo.mapNotNull { laneAssistInfoConverter.convertInbound(it) },
                            ),
                        )
                        else -> it
                    }
                }
            }
            .launchIn(this)

        // Set up re-routing with rate limiting
        callbacks
            .filterIsInstance<NavigationCallback.RouteDeviation>()
            .rerouterLimiter({ state.value })
            .onEach { reRouter.triggerReRoute() }
            .launchIn(this)

        // Handle speed limit updates from navigation callbacks
        callbacks
            .filterIsInstance<NavigationCallback.SpeedLimitUpdated>()
            .onEach { speedLimit ->
                lastSeenSpeedLimit = speedLimit.effectiveSpeedLimitMetersPerSecond
                // The limit is also kept in lastSeenSpeedLimit because a freshly built
                // CurrentNavigationInfo, made when the prior state had no navigation info, seeds
                // its SpeedInfo from it.
                _state.update { navState ->
                    navState.updateEffectiveSpeedLimit(speedLimit.effectiveSpeedLimitMetersPerSecond)
                }
            }
            .launchIn(this)

        // Copies the original location's speed into the state on each navigable-location update.
        // Which states accept it is decided by the updateCurrentSpeed extension.
        callbacks
            .filterIsInstance<NavigationCallback.NavigableLocationUpdated>()
            .onEach { locationInfo ->
                _state.update { navState ->
                    navState.updateCurrentSpeed(locationInfo.navigableLocation.originalLocation.speedInMetersPerSecond)
                }
            }
            .launchIn(this)

        // Handle TTS to event stream
        callbacks
            .filterIsInstance<NavigationCallback.EventText>()
            .onEach {
                // Voice guidance text is forwarded as a TTS event without change.
                _event.emit(TTS(it.text))
            }
            .launchIn(this)

        // Handle railway crossing warnings
        callbacks
            .filterIsInstance<NavigationCallback.RailwayCrossingWarning>()
            .onEach { warning ->
                val activeWarning = warning.distanceType != DistanceType.PASSED

                // Emit user-visible warning if active
                if (activeWarning) {
                    // The user-visible alert is raised only while the crossing is ahead, not once
                    // the SDK reports it as PASSED.
                    _event.emit(
                        NavigationEvent.NavigationWarningEvent(
                            NavigationWarning.RailwayCrossingAlert(
                                distanceType = warning.distanceType,
                                distanceToMeters = warning.distanceToMeters,
                                crossingProtectionLevel = warning.protectionLevel,
                            ),
                        ),
                    )
                }

                // Always emit driver notification for both active and passed states
                val notification = RailwayCrossingNotification(
                    active = activeWarning,
                    timestamp = System.currentTimeMillis(),
                    reason = DriverNavigationNotificationReason.RailwayCrossing(
                        distanceToMeters = warning.distanceToMeters,
                    ),
                )
                // A PASSED warning still produces a notification with active false, so whoever
                // consumes it can close the notification it opened earlier.
                _event.emit(NavigationEvent.DriverNavigationNotification(notification))
            }
            .launchIn(this)

        // Handle truck restriction warnings
        callbacks
            .filterIsInstance<NavigationCallback.TruckRestrictionWarning>()
            .onEach { warning ->
                val activeWarning = warning.distanceType != DistanceType.PASSED

                // Always emit driver notification for both active and passed states
                val notification = when (warning.restrictionType) {
                    // The SDK's value in centimetres goes into the field that matches the
                    // restriction dimension. Here it is the height.
                    DimensionRestrictionType.TRUCK_HEIGHT -> TruckRestrictionHeightNotification(
                        active = activeWarning,
                        timestamp = System.currentTimeMillis(),
                        reason = DriverNavigationNotificationReason.TruckRestrictionHeight(
                            distanceToMeters = warning.distanceToMeters,
                            heightCentimeters = warning.valueInCentimeters.toDouble(),
                        ),
                    )
                    // Same shape as the height case, with the value placed in widthCentimeters.
                    DimensionRestrictionType.TRUCK_WIDTH -> TruckRestrictionWidthNotification(
                        active = activeWarning,
                        timestamp = System.currentTimeMillis(),
                        reason = DriverNavigationNotificationReason.TruckRestrictionWidth(
                            distanceToMeters = warning.distanceToMeters,
                            widthCentimeters = warning.valueInCentimeters.toDouble(),
                        ),
                    )
                    // Same shape again, with the value placed in lengthCentimeters.
                    DimensionRestrictionType.TRUCK_LENGTH -> TruckRestrictionLengthNotification(
                        active = activeWarning,
                        timestamp = System.currentTimeMillis(),
                        reason = DriverNavigationNotificationReason.TruckRestrictionLength(
                            distanceToMeters = warning.distanceToMeters,
                            lengthCentimeters = warning.valueInCentimeters.toDouble(),
                        ),
                    )
                    else -> {
                        // Any other restriction type produces no notification; the warning is only
                        // logged.
                        log.w("Unexpected truck restriction type: ${warning.restrictionType}, ignoring restriction")
                        // Returning from this onEach skips the emit below for this warning only;
                        // the collector keeps running.
                        return@onEach
                    }
                }
                _event.emit(NavigationEvent.DriverNavigationNotification(notification))
            }
            .launchIn(this)
    }
    
    /**
     * Emits NavSessionCreated only when the UUID manager reports no current session, so repeated
     * non-routing emissions from the route manager do not announce a new session each time.
     */
    internal suspend fun handleNonRoutingNav(): NavigationState {
        if (!sessionManager.hasCurrent()) {
            _event.emit(NavSessionCreated(sessionManager.current(), NavSessionType.NonRouting))
        }
        return NoRouteNavigation(
            navSessionUuid = sessionManager.current(),
        )
    }

    /**
     * Called for every route-manager state that has a current route. If proposals are present
     * while already navigating, it returns a proposal state; while already navigating this route,
     * it goes on with it; otherwise it treats the route as just set and builds StartingNavigation.
     */
    internal suspend fun handleRoutingNav(
        currentRoute: NavRoute,
        proposedRoutes: List<RouteProposal>,
    ): NavigationState {
        // Called on every emission that has a current route, before the proposal branch, so it
        // also runs when only a proposal changed.
        trafficManager.setRefreshed()
        // Check if we are already navigating and if so just return the proposal
        if (proposedRoutes.isEmpty().not()) {
            // state.value is still the previous state here, because the new state is written only
            // after this handler returns to the map.
            val current = state.value
            when (current) {
                is WithCurrentNavigation<*> -> {
                    // A non-empty list always gives a first element here, so the first proposal
                    // becomes the one shown against the current route. The existing navigation
                    // info is carried over so guidance stays visible.
                    val nextRoute = proposedRoutes.firstOrNull()
                    if (nextRoute != null) {
                        return NewRouteProposal(
                            navSessionUuid = sessionManager.current(),
                            navRouteUuid = currentRoute.navRouteUuid,
                            currentNavigationInfo = current.currentNavigationInfo,
                            proposedRouteInfo = proposedRoutesToProposedRouteInfo(nextRoute),
                        )
                    }
                    return current
                }
                else -> {
                    // We are not navigating (routing is disabled), but there is a proposal so display it
                    return handleRoutingDisabledWithProposal(proposedRoutes)
                }
            }
        }

        // The same route again, as when a proposal is declined or its traffic refreshed, goes on
        val previous = state.value
        if (previous is WithCurrentNavigation<*> && (previous as WithNavRoute).navRouteUuid == currentRoute.navRouteUuid) {
            return ActiveNavigation(sessionManager.current(), currentRoute.navRouteUuid, previous.currentNavigationInfo)
        }

        // Route was just set, we are starting
        _event.emit(
            LocationDeparted(
                navSessionUuid = sessionManager.current(),
                navRouteUuid = currentRoute.navRouteUuid,
                location = getLocation(),
            ),
        )

        // Wait for route to be set in navigator before accessing first maneuver
        try {
            // Waits up to 500 ms for the navigator to confirm this route's UUID. Other UUIDs are
            // filtered out, so a signal for a previous route does not count.
            withTimeout(500) {
                routeSetSignal.filter { it == currentRoute.navRouteUuid }.first()
            }
        } catch (e: TimeoutCancellationException) {
            // A timeout is not fatal; the maneuver list is still built from the route object.
            log.w("Timed out waiting for route to be set in navigator")
        }

        // Only the first section's maneuvers are listed. The list requires at least one section,
        // since first() throws otherwise.
        val firstSection = currentRoute.hereRoute.sections.first()
        val upcomingManeuvers = firstSection.maneuvers

        // Build upcomingManeuverInfo list
        val upcomingManeuverInfo = upcomingManeuvers.map { maneuver ->
            FutureManeuverInfo(
                maneuverName = maneuver.extAction().name,
                roadName = maneuver.roadName().fullName,
                exitNumber = maneuver.exitNumber(),
                roadShieldInfo = null,
                location = maneuver.extCoordinates().toGpsCoordinate(),
            )
        }
        // Starting state with a road shield of null for every maneuver. The progress collector
        // later replaces it with ActiveNavigation once a usable progress update arrives.
        return StartingNavigation(
            navSessionUuid = sessionManager.current(),
            navRouteUuid = currentRoute.navRouteUuid,
            destinationInfo = currentRoute.destinationInfo,
            maneuvers = upcomingManeuverInfo,
        )
    }

    /**
     * Reached when the route manager has no route, no proposals and is not navigating, and also
     * from route cancellation.
     */
    internal suspend fun handleRoutingDisabledNoProposal(): NavigationState {
        // Current behavior for when routing is disabled and no proposal is present
        if (state.value !is NotNavigating) {
            // The completion event is skipped when already NotNavigating, so repeated idle
            // emissions do not report the session ending twice.
            _event.emit(
                NavSessionCompleted(
                    sessionManager.current(),
                    state.value::class.simpleName?.replaceFirstChar { c->c.lowercase() } ?: "Unknown",
                ),
            )
        }
        // Ends the session after the completion event, so that event still carries the id of the
        // session that just ended.
        sessionManager.end()
        return NotNavigating
    }

    /**
     * Callers pass a non-empty list. The proposal tagged "fastest" is preferred, otherwise the
     * first one; with proposals [A(tags: eco), B(tags: fastest)], B is chosen.
     */
    internal fun handleRoutingDisabledWithProposal(
        proposedRoutes: List<RouteProposal>,
    ): NavigationState {
        // We are not navigating (routing is disabled), but there is a proposal so display it
        val proposals: List<ProposedRouteInfo> = proposedRoutes.map { proposedRoutesToProposedRouteInfo(it) }
        // proposals.first() would throw on an empty list; both callers check for a non-empty list
        // first.
        val bestProposal = proposals.firstOrNull { it.tags.contains("fastest") } ?: proposals.first()

        return DisplayingProposedRoute(
            navSessionUuid = sessionManager.current(),
            bestProposal,
            proposals,
        )
    }

    /**
     * Returns null when already stopped, which the route-event chain filters out, so the state
     * stays the same and no duplicate completion event is emitted.
     */
    internal suspend fun handleRouteCancellation(): NavigationState? {
        val currentState = state.value
        if (currentState is NotNavigating) {
            return null 
        }

        // Otherwise cancellation follows the normal stop path: completion event, session end, then
        // NotNavigating.
        return handleRoutingDisabledNoProposal()
    }

    /**
     * Only the initial calculation and rerouting change the state. The other reasons return null,
     * so background recalculations leave the current state as it is.
     */
    internal suspend fun handleRouteCalculationInitiated(event: RouteEvent.RouteCalculationInitiated): NavigationState? =
        when (event.calculationReason) {
            // The Routing session announced here is what separates a routing session from the
            // non-routing one created in handleNonRoutingNav.
            INITIAL -> {
                _event.emit(NavSessionCreated(sessionManager.current(), NavSessionType.Routing))
                SearchingForRoute(
                    navSessionUuid = sessionManager.current(),
                )
            }
            // The RerouteInitiated event goes out before the Rerouting state is written by the
            // route-event collector.
            REROUTING -> {
                _event.emit(RerouteInitiated(sessionManager.current()))
                Rerouting(
                    navSessionUuid = sessionManager.current(),
                )
            }
            // A null here is removed by filterNotNull, so the state is left unchanged.
            TRAFFIC_REFRESH -> null
            DYNAMIC_ROUTING_CHECK -> null
            USER_ROUTE_STOP_CHANGED -> null
        }

    /**
     * The failure event is always emitted, whatever the reason; only the returned state depends on
     * it.
     */
    internal suspend fun handleRouteCalculationFailure(event: RouteEvent.RouteCalculationFailure): NavigationState {
        _event.emit(NavigationEvent.RouteCalculationFailure(sessionManager.current(), event))
        return when (event.calculationReason) {
            // isRetrying tells apart a route that could never be found from a failed
            // recalculation during navigation.
            INITIAL -> RoutingFailure(
                isRetrying = false,
                navSessionUuid = sessionManager.current(),
            )
            // A failed reroute replaces the navigating state.
            REROUTING -> RoutingFailure(
                isRetrying = true,
                navSessionUuid = sessionManager.current(),
            )
            // Returning the current value writes the same state back. A failed background refresh
            // therefore leaves navigation unchanged apart from the emitted event.
            TRAFFIC_REFRESH -> state.value
            DYNAMIC_ROUTING_CHECK -> state.value
            USER_ROUTE_STOP_CHANGED -> state.value
        }
    }

    /**
     * Success only produces an event. The state change comes from the route manager's state flow,
     * once it exposes the new current route.
     */
    internal suspend fun handleRouteCalculationSuccess(event: RouteEvent.RouteCalculationSuccess): NavigationState? {
        _event.emit(NavigationEvent.RouteCalculationSuccess(sessionManager.current(), event))
        return null
    }

    /**
     * Shared by both arrival paths. The event is emitted before the state is set, so by the time
     * Arrival is visible the DestinationReached event has already gone out.
     */
    private suspend fun handleRouteArrival() {
        _event.emit(DestinationReached(sessionManager.current()))
        // Update state to Arrival
        _state.update { Arrival(sessionManager.current()) }
    }

    /**
     * Passes the route event through as a navigation event stamped with the session id.
     */
    internal suspend fun handleGenericRouteEvent(event: GenericRouteEvent): NavigationState? {
        _event.emit(
            NavigationEvent.GenericRouteEvent(
                navSessionUuid = sessionManager.current(),
                event = event,
            ),
        )
        // Null keeps the state unchanged.
        return null
    }
    
    /**
     * Converts a RouteProposal into a ProposedRouteInfo object.
     */
    private fun proposedRoutesToProposedRouteInfo(proposedRoute: RouteProposal): ProposedRouteInfo {
        // Each section's traffic delay is converted to minutes before summing, so the total is a
        // sum of per-section minute values.
        val trafficDelay = proposedRoute.route.hereRoute.sections.sumOf { it.extTrafficDelay().toMinutes() }
        val tolls = proposedRoute.route.hereRoute.sections
            .flatMap { it.tolls }
            .mapNotNull {
                // One bad toll is logged and dropped and does not fail the whole proposal; the
                // others are still listed.
                runCatching { tollConverter.convertInbound(it) }
                    .onFailure { e -> log.e("Toll conversion failed: $e") }
                    .getOrNull()
            }
        // Distance and duration cover the whole route, while the diff fields come straight from
        // the proposal.
        val totalDistanceMeters: Int = proposedRoute.route.hereRoute.extLengthInMeters()
        return ProposedRouteInfo(
            proposedNavRouteUuid = proposedRoute.route.navRouteUuid,
            totalDistanceMeters = totalDistanceMeters,
            totalTimeMin = proposedRoute.route.hereRoute.extDuration().toMinutes(),
            diffDistanceMeters = proposedRoute.diffDistanceMeters,
            diffTimeMin = proposedRoute.diffTimeMin,
            totalTrafficDelayMinutes = trafficDelay,
            routeCalculationReason = proposedRoute.calculationReason,
            tolls = tolls,
            tags = proposedRoute.tags,
        )
    }

    /*
     * This ultimately drives the main `State` that the UI updates based on.
     * It is defensive in that if some internal part of the internal state is somehow off, it returns null so the previous state is kept as is
     */
    private fun progressToCurrentNavigationInfo(
        previousNavState: NavigationState,
        progress: RouteProgress,
    ): CurrentNavigationInfo? {
        // The last section gives the distance to the final destination, and the first maneuver
        // progress entry is the next maneuver. Both lists must be non-empty, since last() and
        // first() throw otherwise.
        val sectionProgress = progress.sectionProgress.last()
        val maneuverProgress = progress.maneuverProgress.first()
        val distanceToDestinationMeters = sectionProgress.extRemainingDistanceInMeters()
        // The index is looked up in the maneuver manager instead of in the route directly, and a
        // null result aborts the update.
        val maneuverIndex = maneuverProgress.extManeuverIndex()
        // Get upcoming maneuver from our internal manager
        val firstSectionManeuver = maneuverManager.getManeuver(maneuverIndex)
        // A missing maneuver returns null, and the caller then keeps the previous state.
        if (firstSectionManeuver == null) {
            return null
        }
        // Built before the zero-distance check, but discarded if that check returns.
        val destinationInfo = DestinationInfo(
            distanceToMeters = sectionProgress.extRemainingDistanceInMeters(),
            timeToMin = sectionProgress.extRemainingDuration().toMinutes(),
            remainingDelayTimeMin = sectionProgress.extTrafficDelay().toMinutes(),
        )

        // No distance left - trip is done, so no new info
        if (distanceToDestinationMeters == 0) {
            // At zero remaining distance the update is dropped, so the last shown guidance stays
            // in place.
            return null
        }

        // The road-shield lookup goes through the maneuver manager starting at the current index,
        // and a null result leaves roadShieldInfo null.
        val upcomingManeuverInfo = NextManeuverInfo(
            maneuverName = firstSectionManeuver.extAction().name,
            roadName = firstSectionManeuver.roadName().fullName,
            distanceToMeters = maneuverProgress.extRemainingDistanceInMeters(),
            timeToMin = maneuverProgress.extRemainingDuration().toMinutes(),
            exitNumber = firstSectionManeuver.exitNumber(),
            roadShieldInfo = maneuverManager.findNextRoadShieldIconProperties(maneuverIndex)?.let { roadShieldInfoConverter.convertInbound(it) },
        )

        // Kicks off the traffic refresh without blocking on it
        launch {
            // Each progress update starts its own coroutine in the session scope, and the result
            // is not awaited, so this function stays non-suspending.
            trafficManager.refreshTraffic(progress.sectionIndex, 0)
        }

        // Add laneAssistInfo from previous state if available
        val laneAssistInfo = if (previousNavState is WithCurrentNavigation<*>) {
            // Lane info is kept while the maneuver has not changed. When it has changed, the old
            // lanes are kept only within 300 m. For example, going from maneuver 4 to 5 with 450 m
            // left clears them, but with 250 m left the previous lanes stay until the lane
            // collector replaces them.
            val nextManeuverChanged = previousNavState.currentNavigationInfo.maneuverIndex != maneuverIndex
            val distanceToMan = maneuverProgress.remainingDistanceInMeters
            if (nextManeuverChanged && distanceToMan > 300) {
                emptyList()
            } else {
                previousNavState.currentNavigationInfo.nextManeuverViewLaneAssistInfo
            }
        } else {
            emptyList()
        }
        // copy keeps the fields this function does not set, such as the speed info patched in by
        // the speed collectors.
        if (previousNavState is WithCurrentNavigation<*>) {
            return previousNavState.currentNavigationInfo.copy(
                maneuverIndex = maneuverIndex,
                destinationInfo = destinationInfo,
                nextManeuverInfo = upcomingManeuverInfo,
                currentPosition = getLocation(),
                nextManeuverViewLaneAssistInfo = laneAssistInfo,
            )
        } else {
            // Used when the previous state had no navigation info, for example StartingNavigation.
            // Speed info then starts from the last limit seen, since no earlier state carried it.
            return CurrentNavigationInfo(
                maneuverIndex = maneuverIndex,
                destinationInfo = destinationInfo,
                nextManeuverInfo = upcomingManeuverInfo,
                currentPosition = getLocation(),
                nextManeuverViewLaneAssistInfo = laneAssistInfo,
                speedInfo = SpeedInfo(
                    effectiveSpeedLimitMetersPerSecond = lastSeenSpeedLimit,
                ),
            )
        }
    }

    /**
     * The threshold below is compared with strict less-than, so a remaining distance of exactly
     * 161 m does not trigger arrival.
     */
    companion object {
        const val DEST_ARRIVAL_THRESHOLD_METERS = 161.0 // 0.1 mile
    }

    // Extension on RouteProgress to detect if we're approaching the destination
    // based on the number of remaining maneuver progress items.
    private fun RouteProgress.isApproachingDestination(): Boolean =
        maneuverProgress.size <= 1
}
