/*
 * Wraps the HERE RoutingEngine's callback-based route and traffic calculations as suspend
 * functions. Each call suspends on suspendCoroutine and hands the continuation to a callback
 * builder. The callback resumes the continuation exactly once: with an exception named after the
 * routing error, with the result, or with a fallback exception when both are null.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.routing.CalculateRouteCallback
import com.here.sdk.routing.CalculateTrafficOnRouteCallback
import com.here.sdk.routing.Route
import com.here.sdk.routing.RoutingEngine
import com.here.sdk.routing.TrafficOnRoute
import com.here.sdk.routing.Waypoint
import com.garvarex.troy.routing.adapter.here.types.HEREVehicleOptions
import com.garvarex.troy.routing.domain.model.NavRoute
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * An error is checked before the routes, so a non-null error always wins. Each returned route gets
 * a new random UUID, so the same route calculated twice gets different ids.
 */
fun Continuation<List<NavRoute>>.routeCallback() =
    CalculateRouteCallback { routingError, routes ->
        if (routingError != null) {
            resumeWithException(Throwable(routingError.name))
            return@CalculateRouteCallback
        }

        if (routes != null) {
            resume(routes.map { NavRoute(UUID.randomUUID(), it) })
            return@CalculateRouteCallback
        }
        // Reached only when the SDK reports neither an error nor routes.
        resumeWithException(Throwable("No routes found and no error."))
    }

suspend fun RoutingEngine.calculateRoutes(
    waypoints: List<Waypoint>,
    options: HEREVehicleOptions
): List<NavRoute> {
    // Each vehicle kind passes its own options object to the matching calculateRoute overload. All
    // three branches share the same callback logic.
    return suspendCoroutine { continuation ->
        when(options) {
            is HEREVehicleOptions.Car -> {
                calculateRoute(waypoints, options.carOptions, continuation.routeCallback())
            }

            is HEREVehicleOptions.Truck -> {
                calculateRoute(waypoints, options.truckOptions, continuation.routeCallback())
            }

            is HEREVehicleOptions.Bus -> {
                calculateRoute(waypoints, options.busOptions, continuation.routeCallback())
            }
        }
    }
}

fun Continuation<TrafficOnRoute>.trafficOnRouteCallback() =
    CalculateTrafficOnRouteCallback { routingError, trafficOnRoute ->
        if (routingError != null) {
            // The exception carries only the error's enum name, with no further detail.
            resumeWithException(Throwable(routingError.name))
            return@CalculateTrafficOnRouteCallback
        }

        if (trafficOnRoute != null) {
            resume(trafficOnRoute)
            return@CalculateTrafficOnRouteCallback
        }
        resumeWithException(Throwable("No traffic and no error."))
    }

suspend fun RoutingEngine.calculateTraffic(
    route: Route,
    lastTraveledSectionIndex: Int,
    traveledDistanceOnLastSectionInMeters: Int,
): TrafficOnRoute {
    // The section index and the distance into that section tell the engine where along the route
    // to start the traffic calculation.
    return suspendCoroutine { continuation ->
        calculateTrafficOnRoute(
            route,
            lastTraveledSectionIndex,
            traveledDistanceOnLastSectionInMeters,
            continuation.trafficOnRouteCallback()
        )
    }
}
