/*
 * Wraps a HERE SDK VisualNavigator, registering itself as every one of its navigation listeners
 * and republishing each callback as a NavigationCallback on a shared flow that callers collect
 * through the delegated SharedFlow interface. At construction the navigator is styled with custom
 * route progress and traffic colors, a navigation-style location indicator and widened
 * measure-dependent widths. The object is also a coroutine scope: it collects the configuration
 * StateFlow to keep railway crossing warning distances matched to the chosen unit system, and
 * every emission runs as a child coroutine of that scope. Property initializers run top to bottom,
 * so log, the scope context and nav must exist before the init block uses them.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.mapview.LocationIndicator
import com.here.sdk.navigation.DestinationReachedListener
import com.here.sdk.navigation.EventText
import com.here.sdk.navigation.EventTextListener
import com.here.sdk.navigation.ManeuverViewLaneAssistance
import com.here.sdk.navigation.ManeuverViewLaneAssistanceListener
import com.here.sdk.navigation.NavigableLocation
import com.here.sdk.navigation.NavigableLocationListener
import com.here.sdk.navigation.RailwayCrossingWarning
import com.here.sdk.navigation.RailwayCrossingWarningListener
import com.here.sdk.navigation.RouteDeviation
import com.here.sdk.navigation.RouteDeviationListener
import com.here.sdk.navigation.RouteProgress
import com.here.sdk.navigation.RouteProgressListener
import com.here.sdk.navigation.SpeedLimit
import com.here.sdk.navigation.SpeedLimitListener
import com.here.sdk.navigation.TrafficOnRouteColors
import com.here.sdk.navigation.TruckRestrictionWarning
import com.here.sdk.navigation.TruckRestrictionsWarningListener
import com.here.sdk.navigation.VisualNavigator
import com.here.sdk.navigation.VisualNavigatorColors
import com.here.sdk.navigation.WarningNotificationDistances
import com.here.sdk.navigation.WarningType
import com.here.sdk.routing.SectionTransportMode
import com.garvarex.troy.routing.constants.GarvarexColors
import com.garvarex.troy.routing.domain.model.RoutingPlatformConfiguration
import com.garvarex.troy.routing.domain.model.UnitSystem
import com.garvarex.troy.routing.utils.AndroidLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import kotlin.coroutines.CoroutineContext

/**
 * Exposes a flow of [VisualNavigator] callback events (see [NavigationCallback]).
 *
 * It wraps a [VisualNavigator] for emitting values.
 */

class ObservableVisualNavigator private constructor(
    private val flow: MutableSharedFlow<NavigationCallback>,
    configFlow: StateFlow<RoutingPlatformConfiguration>,
    parent: CoroutineContext,
) :
    SharedFlow<NavigationCallback> by flow,
    RouteProgressListener,
    DestinationReachedListener,
    EventTextListener,
    ManeuverViewLaneAssistanceListener,
    NavigableLocationListener,
    RouteDeviationListener,
    RailwayCrossingWarningListener,
    TruckRestrictionsWarningListener,
    SpeedLimitListener,
    CoroutineScope {

    /**
     * Public entry point that creates the MutableSharedFlow itself, so the same flow instance is
     * both the one delegated to collectors and the one emit writes to.
     */
    constructor(configFlow: StateFlow<RoutingPlatformConfiguration>, parent: CoroutineContext) : this(
        MutableSharedFlow(),
        configFlow,
        parent,
    )

    /**
     * Declared before nav because nav's setup block logs through it, and initializers run in
     * declaration order.
     */
    private val log = AndroidLogger("[TroyRouting][ObservableVisualNavigator]").apply {
        v("init")
    }

    /**
     * A fresh Job replaces any Job in parent, so the config collector and every emit coroutine are
     * children of this Job rather than of parent's.
     */
    override val coroutineContext: CoroutineContext = parent + Job()

    val nav = VisualNavigator().apply {
        log.v("setupListeners")
        routeProgressListener = this@ObservableVisualNavigator
        destinationReachedListener = this@ObservableVisualNavigator
        eventTextListener = this@ObservableVisualNavigator
        maneuverViewLaneAssistanceListener = this@ObservableVisualNavigator
        navigableLocationListener = this@ObservableVisualNavigator
        routeDeviationListener = this@ObservableVisualNavigator
        railwayCrossingWarningListener = this@ObservableVisualNavigator
        truckRestrictionsWarningListener = this@ObservableVisualNavigator
        speedLimitListener = this@ObservableVisualNavigator

        // Starts from the SDK day palette; for each transport mode only the ahead and
        // outline-ahead route progress colors are replaced, and the rest keep their defaults.
        VisualNavigatorColors.dayColors().apply {
            // Garvarex colors
            SectionTransportMode.entries.forEach {
                getRouteProgressColors(it).apply {
                    ahead = GarvarexColors.BLUE.asHEREColor
                    outlineAhead = GarvarexColors.DARK_BLUE.asHEREColor
                }.also { colors ->
                    setRouteProgressColors(it, colors)
                }
            }
            setTrafficOnRouteColors(
                TrafficOnRouteColors(
                    // Color of moderate traffic.
                    GarvarexColors.TRAFFIC_MODERATE.asHEREColor,
                    // Color of heavy traffic and traffic jam.
                    GarvarexColors.TRAFFIC_SEVERE.asHEREColor,
                    // Color of road blocked.
                    GarvarexColors.BLACK.asHEREColor,
                ),
            )
        }.let {
            isRouteVisible
            setTrafficOnRouteVisible(true)
            setColors(it)
        }

        // The NAVIGATION style is set on the custom indicator before it is handed to the
        // navigator.
        GarvarexLocationIndicator.garvarexIndicator().apply {
            this.locationIndicatorStyle = LocationIndicator.IndicatorStyle.NAVIGATION
        }.also {
            setCustomLocationIndicator(it)
        }
        // Scales every entry by 1.75 once at construction, e.g. a width of 8.0 becomes 14.0.
        measureDependentWidth = measureDependentWidth.mapValues { entry -> entry.value * 1.75 }
    }

    init {
        // StateFlow delivers its current value first, so distances are set as soon as this
        // collector starts and again on every later configuration change.
        configFlow.onEach(::updateRailwayAlertNotificationDistance).launchIn(this)
    }

    /**
     * Updates the warning notification distances for [WarningType.RAILWAY_CROSSING] events based on
     * the selected [RoutingPlatformConfiguration.unitSystem].
     */
    private fun updateRailwayAlertNotificationDistance(config: RoutingPlatformConfiguration) {
        // Non-metric: about 200 ft, 500 ft and 1 mile in meters.
        var slowSpeedDistanceM = 60
        var regularSpeedDistanceM = 152
        var fastSpeedDistanceM = 1609
        // Metric uses rounder values: 100, 200 and 1500 m instead of 60, 152 and 1609 m.
        if (config.unitSystem == UnitSystem.Metric) {
            slowSpeedDistanceM = 100
            regularSpeedDistanceM = 200
            fastSpeedDistanceM = 1500
        }

        // Only RAILWAY_CROSSING distances change here; other warning types keep whatever the
        // navigator already had.
        nav.setWarningNotificationDistances(
            WarningType.RAILWAY_CROSSING,
            WarningNotificationDistances().apply {
                this.slowSpeedDistanceInMeters = slowSpeedDistanceM
                this.regularSpeedDistanceInMeters = regularSpeedDistanceM
                this.fastSpeedDistanceInMeters = fastSpeedDistanceM
            },
        )
    }

    /**
     * Each event gets its own coroutine so SDK callbacks never suspend; the flow has no replay or
     * buffer, so events emitted while nobody collects are dropped.
     */
    private fun emit(e: NavigationCallback) {
        launch { flow.emit(e) }
    }

    override fun onRouteProgressUpdated(routeProgress: RouteProgress) {
        log.v("onRouteProgressUpdated")
        emit(NavigationCallback.RouteProgress(routeProgress))
    }

    override fun onDestinationReached() {
        log.v("onDestinationReached")
        emit(NavigationCallback.DestinationReached())
    }

    override fun onEventTextUpdated(eventText: EventText) {
        log.v("onEventTextUpdated")
        // Only the text string is forwarded, not the rest of the EventText.
        emit(NavigationCallback.EventText(eventText.text))
    }

    /**
     * Forwards the lane lists for both the next and the following maneuver in a single event.
     */
    override fun onLaneAssistanceUpdated(laneAssistance: ManeuverViewLaneAssistance) {
        log.v("onManeuverViewLaneAssistanceUpdated")
        emit(
            NavigationCallback.ManeuverViewLaneAssist(
                laneAssistance.lanesForNextManeuver,
                laneAssistance.lanesForNextNextManeuver,
            ),
        )
    }

    override fun onNavigableLocationUpdated(location: NavigableLocation) {
        log.v("onNavigableLocationUpdated")
        emit(NavigationCallback.NavigableLocationUpdated(location))
    }

    override fun onRouteDeviation(routeDeviation: RouteDeviation) {
        log.v("onRouteDeviation")
        // Pairs the deviation with the route the navigator holds at callback time.
        emit(NavigationCallback.RouteDeviation(routeDeviation, nav.route))
    }

    override fun onRailwayCrossingWarningUpdated(warning: RailwayCrossingWarning) {
        log.v("onRailwayCrossingWarningUpdated")
        emit(
            NavigationCallback.RailwayCrossingWarning(
                warning.distanceToRailwayCrossingInMeters,
                warning.type,
                warning.distanceType,
            ),
        )
    }

    override fun onTruckRestrictionsWarningUpdated(truckWarnings: MutableList<TruckRestrictionWarning>) {
        log.v("onTruckRestrictionsWarningUpdated")
        // One SDK callback can emit several events; warnings without a dimension restriction are
        // skipped, so an empty list or one with no dimension restrictions emits nothing.
        truckWarnings.forEach {
            val restriction = it.dimensionRestriction ?: return@forEach
            emit(
                NavigationCallback.TruckRestrictionWarning(
                    it.distanceInMeters,
                    restriction.type,
                    restriction.valueInCentimeters,
                    it.distanceType,
                ),
            )
        }
    }

    override fun onSpeedLimitUpdated(speedLimit: SpeedLimit) {
        log.v("onSpeedLimitUpdated")
        // Both a missing limit and 0.0 are reported as null, while a value such as 13.9 m/s is
        // passed through unchanged.
        speedLimit.effectiveSpeedLimitInMetersPerSecond()?.let {
            if (it == 0.0) {
                emit(NavigationCallback.SpeedLimitUpdated(null))
            } else {
                emit(NavigationCallback.SpeedLimitUpdated(it))
            }
        } ?: emit(NavigationCallback.SpeedLimitUpdated(null))
    }

    companion object {
        /**
         * 5280 × 0.3048 ≈ 1609.34 m per mile, which the non-metric fast-speed distance of 1609 m
         * rounds down.
         */
        const val FEET_TO_METERS = 0.3048 // 1 foot is 0.3048 meters.
        const val MILES_TO_FEET = 5280
    }
}
