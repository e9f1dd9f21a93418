/*
 * Turns a start and end waypoint plus the stored route configuration into calculated routes, and
 * reports every outcome on a shared event flow. Callers first store a configuration with
 * setConfiguration. Each calculation then emits an initiated event, resolves the waypoints, merges
 * the map item manager's current avoidance areas into a copy of that configuration, converts it to
 * engine options and calls the lazily created engine. A failing step emits one
 * RouteCalculationFailure with a prefixed errorReason and ends the call with null or an empty list
 * instead of throwing. A single route also gets optional traffic, and each returned route gets one
 * RouteCalculationSuccess event.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.routing.Route
import com.here.sdk.routing.RoutingEngine
import com.here.sdk.routing.TrafficOnRoute
import com.here.sdk.routing.Waypoint
import com.garvarex.troy.routing.adapter.here.converter.RouteConfigurationConverter
import com.garvarex.troy.routing.adapter.here.converter.toGpsCoordinate
import com.garvarex.troy.routing.adapter.here.types.RouteCalculationOptions
import com.garvarex.troy.routing.adapter.here.types.extDuration
import com.garvarex.troy.routing.adapter.here.types.extLengthInMeters
import com.garvarex.troy.routing.adapter.here.types.withAlternatives
import com.garvarex.troy.routing.adapter.here.types.withOptimizationMode
import com.garvarex.troy.routing.domain.model.BusRouteConfiguration
import com.garvarex.troy.routing.domain.model.CarRouteConfiguration
import com.garvarex.troy.routing.domain.model.MapRepresentation
import com.garvarex.troy.routing.domain.model.NavRoute
import com.garvarex.troy.routing.domain.model.RouteCalculationReason
import com.garvarex.troy.routing.domain.model.RouteConfiguration
import com.garvarex.troy.routing.domain.model.RouteEvent
import com.garvarex.troy.routing.domain.model.TruckRouteConfiguration
import com.garvarex.troy.routing.domain.port.MapItemManager
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Internal helper class to encapsulate HERE SDK routing engine logic.
 *
 * This class:
 * - Manages route calculation with HERE RoutingEngine
 * - Applies the avoidance areas of the map item manager to the route configuration
 * - Converts between domain and HERE SDK types
 * - Emits domain events for route calculation operations
 * - Returns domain NavRoute types
 */
internal class RouteEngine(
    private val events: MutableSharedFlow<RouteEvent>,
    private val mapItemManager: MapItemManager,
) {

    /**
     * Created on first use, so building this class does not create the engine; the first
     * calculation or traffic lookup does.
     */
    private val routingEngine by lazy { RoutingEngine() }
    private val configConverter = RouteConfigurationConverter()

    /**
     * Null until setConfiguration is called. Both calculate methods read it on every call and fail
     * with a configuration_ error while it is null. Calculations never alter it, because the
     * avoidance areas go into a copy.
     */
    private var routeConfiguration: RouteConfiguration? = null

    /**
     * Passing null clears the configuration, so later calculations fail at the configuration step
     * until a new one is set.
     */
    fun setConfiguration(routeConfiguration: RouteConfiguration?) { this.routeConfiguration = routeConfiguration }

    /**
     * Read fresh on every single-route calculation, so areas added after setConfiguration still
     * apply.
     */
    private fun extractAvoidanceAreas(): List<MapRepresentation> =
        mapItemManager.avoidanceAreas

    /**
     * Calculate a single route with the current avoidance areas applied.
     */
    suspend fun calculateSingleRoute(
        reason: RouteCalculationReason,
        start: () -> Waypoint,
        end: () -> Waypoint
    ): NavRoute? {
        // Emitted before any step can fail, so each failure or success event of this call follows
        // an initiated event with the same reason.
        events.emit(RouteEvent.RouteCalculationInitiated(reason))

        // The suppliers run here, start before end. An exception from either becomes a
        // coordinates_ failure that carries no coordinates, since none are known yet. This list
        // order is the order the engine receives the waypoints.
        val waypoints = runCatching { listOf(start(), end()) }.getOrElse { e ->
            events.emit(RouteEvent.RouteCalculationFailure(
                calculationReason = reason, failureReason = "coordinates_${e.message}"
            ))
            return null
        }
        // Index 0 is the start and index 1 the end. These coordinates go into every later event of
        // this call.
        val startCoord = waypoints[0].coordinates.toGpsCoordinate()
        val endCoord = waypoints[1].coordinates.toGpsCoordinate()

        // The !! turns a missing configuration into an exception, so it takes the same failure
        // path, with the exception message after the configuration_ prefix.
        val config = runCatching { routeConfiguration!! }.getOrElse { e ->
            events.emit(RouteEvent.RouteCalculationFailure(
                waypoints = listOf(startCoord, endCoord),
                calculationReason = reason, failureReason = "configuration_${e.message}"
            ))
            return null
        }

        val areas = extractAvoidanceAreas()
        // The copy's avoidanceAreas are replaced, not added to, by the manager's current list. An
        // empty list from the manager clears any areas the stored configuration had in the copy.
        val mergedConfig = when (config) {
            is CarRouteConfiguration -> config.copy(avoidPolygonAreas = areas)
            is TruckRouteConfiguration -> config.copy(avoidPolygonAreas = areas)
            is BusRouteConfiguration -> config.copy(avoidPolygonAreas = areas)
        }

        // From this step on, failures also carry the merged configuration, so listeners see
        // exactly what was converted.
        val options = runCatching {
            configConverter.convertOutbound(mergedConfig)
        }.getOrElse { e ->
            events.emit(RouteEvent.RouteCalculationFailure(
                waypoints = listOf(startCoord, endCoord), routeConfiguration = mergedConfig,
                calculationReason = reason, failureReason = "options_${e.message}"
            ))
            return null
        }

        val routes = runCatching {
            routingEngine.calculateRoutes(waypoints, options)
        }.getOrElse { e ->
            events.emit(RouteEvent.RouteCalculationFailure(
                waypoints = listOf(startCoord, endCoord), routeConfiguration = mergedConfig,
                calculationReason = reason, failureReason = "routes_${e.message}"
            ))
            return null
        }

        // An empty result that raised no exception is still reported as a failure, with the fixed
        // reason routelist_EMPTY.
        if (routes.isEmpty()) {
            events.emit(RouteEvent.RouteCalculationFailure(
                waypoints = listOf(startCoord, endCoord), routeConfiguration = mergedConfig,
                calculationReason = reason, failureReason = "routelist_EMPTY"
            ))
            return null
        }

        // Traffic is optional: a failed traffic lookup keeps the route as calculated
        val route = routes.first().let { baseRoute ->
            val traffic = try {
                // Only the first route is used. Section index 0 and 0 meters traveled ask for
                // traffic from the very start of the route.
                calculateTraffic(baseRoute.hereRoute, 0, 0)
            } catch (_: Throwable) {
                null
            }
            // On a failed lookup the route keeps whatever hereTrafficOverride it already had.
            if (traffic != null) baseRoute.copy(hereTrafficOverride = traffic) else baseRoute
        }

        // Success is reported only after the traffic step, so its navRouteUuid belongs to the
        // route that is returned.
        events.emit(RouteEvent.RouteCalculationSuccess(
            navRouteUuid = route.navRouteUuid,
            waypoints = listOf(startCoord, endCoord),
            routeConfiguration = mergedConfig,
            calculationReason = reason,
            totalDistanceMeters = route.hereRoute.extLengthInMeters(),
            totalTimeMin = route.hereRoute.extDuration().toMinutes().toInt()
        ))

        return route
    }

    /**
     * Calculate routes with alternatives using the current route configuration.
     */
    suspend fun calculateMultipleRoutes(
        start: () -> Waypoint,
        end: () -> Waypoint,
        options: RouteCalculationOptions,
    ): List<NavRoute> {
        // Follows the same steps as calculateSingleRoute, but every event also carries the
        // optimization mode name as purposeOfCalculation, and failures return an empty list
        // instead of null.
        events.emit(RouteEvent.RouteCalculationInitiated(options.reason))

        val waypoints = runCatching { listOf(start(), end()) }.getOrElse { e ->
            events.emit(RouteEvent.RouteCalculationFailure(
                calculationReason = options.reason, failureReason = "coordinates_${e.message}",
                optimizationMode = options.optimizationMode.name
            ))
            return emptyList()
        }
        val startCoord = waypoints[0].coordinates.toGpsCoordinate()
        val endCoord = waypoints[1].coordinates.toGpsCoordinate()

        val configRoute = runCatching { routeConfiguration!! }.getOrElse { e ->
            events.emit(RouteEvent.RouteCalculationFailure(
                waypoints = listOf(startCoord, endCoord),
                calculationReason = options.reason, failureReason = "configuration_${e.message}",
                optimizationMode = options.optimizationMode.name
            ))
            return emptyList()
        }

        // Same source as extractAvoidanceAreas, read fresh on each call.
        val areas = mapItemManager.avoidanceAreas
        val mergedConfig = when (configRoute) {
            is CarRouteConfiguration -> configRoute.copy(avoidPolygonAreas = areas)
            is TruckRouteConfiguration -> configRoute.copy(avoidPolygonAreas = areas)
            is BusRouteConfiguration -> configRoute.copy(avoidPolygonAreas = areas)
        }

        // The optimization mode and the alternatives are layered onto the converted options inside
        // the same runCatching, so an exception from any of the three calls is reported as
        // options_.
        val vehicleOptions = runCatching {
            configConverter.convertOutbound(mergedConfig)
                .withOptimizationMode(options.optimizationMode)
                .withAlternatives(options.alternatives)
        }.getOrElse { e ->
            events.emit(RouteEvent.RouteCalculationFailure(
                waypoints = listOf(startCoord, endCoord), routeConfiguration = mergedConfig,
                calculationReason = options.reason, failureReason = "options_${e.message}",
                optimizationMode = options.optimizationMode.name
            ))
            return emptyList()
        }

        val routes = runCatching {
            routingEngine.calculateRoutes(waypoints, vehicleOptions)
        }.getOrElse { e ->
            events.emit(RouteEvent.RouteCalculationFailure(
                waypoints = listOf(startCoord, endCoord), routeConfiguration = mergedConfig,
                calculationReason = options.reason, failureReason = "routes_${e.message}",
                optimizationMode = options.optimizationMode.name
            ))
            return emptyList()
        }

        if (routes.isEmpty()) {
            events.emit(RouteEvent.RouteCalculationFailure(
                waypoints = listOf(startCoord, endCoord), routeConfiguration = mergedConfig,
                calculationReason = options.reason, failureReason = "routelist_EMPTY",
                optimizationMode = options.optimizationMode.name
            ))
            return emptyList()
        }

        // Emits one success event per route, all with the same coordinates, configuration and
        // reason; a main route with two alternatives gives three events. No traffic is fetched for
        // these routes.
        routes.forEach { route ->
            events.emit(RouteEvent.RouteCalculationSuccess(
                navRouteUuid = route.navRouteUuid,
                waypoints = listOf(startCoord, endCoord),
                routeConfiguration = mergedConfig,
                calculationReason = options.reason,
                totalDistanceMeters = route.hereRoute.extLengthInMeters(),
                totalTimeMin = route.hereRoute.extDuration().toMinutes().toInt(),
                optimizationMode = options.optimizationMode.name
            ))
        }

        // Returned as the engine produced them, with no traffic added.
        return routes
    }

    /**
     * Delegates straight to the engine and emits no events, so exceptions reach the caller;
     * calculateSingleRoute catches them itself. The defaults start the traffic window at the
     * beginning of the route.
     */
    suspend fun calculateTraffic(
        route: Route,
        lastTraveledSectionIndex: Int = 0,
        traveledDistanceOnLastSectionInMeters: Int = 0
    ): TrafficOnRoute = routingEngine.calculateTraffic(
        route, lastTraveledSectionIndex, traveledDistanceOnLastSectionInMeters
    )
}
