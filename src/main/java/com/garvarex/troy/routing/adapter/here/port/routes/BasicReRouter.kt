/*
 * Recalculates the active navigation route from the device's latest location to the current
 * route's final destination. triggerReRoute runs its work through launchGuard with the isRerouting
 * guard in this class's own coroutine scope. It does nothing unless the route manager is in the
 * RoutingNav state. A successful result replaces the current route in the shared state flow while
 * that route is still the one it was computed for.
 */
package com.garvarex.troy.routing.adapter.here.port.routes

import com.here.sdk.routing.Waypoint
import com.garvarex.troy.routing.adapter.here.types.ReRouter
import com.garvarex.troy.routing.adapter.here.util.RouteEngine
import com.garvarex.troy.routing.adapter.here.util.asWaypoint
import com.garvarex.troy.routing.domain.model.NavRoute
import com.garvarex.troy.routing.domain.model.RouteCalculationReason
import com.garvarex.troy.routing.domain.model.RouteState
import com.garvarex.troy.routing.domain.port.LocationProvider
import com.garvarex.troy.routing.domain.types.MutableRouteManager
import com.garvarex.troy.routing.utils.AndroidLogger
import com.garvarex.troy.routing.utils.Guard
import com.garvarex.troy.routing.utils.launchGuard
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update

internal class BasicReRouter(
    private val locationProvider: LocationProvider,
    private val routeManager: MutableRouteManager,
    private val routeEngine: RouteEngine,
    parent: CoroutineContext
) : ReRouter, CoroutineScope {

    private val log = AndroidLogger("[TroyRouting][BasicReRouter]")

    init {
        log.v("init")
    }

    /**
     * Uses the dispatcher and other elements from parent and adds a child Job of the parent's, so
     * cancelling the parent also ends a reroute in progress.
     */
    override val coroutineContext: CoroutineContext = parent + Job(parent[Job])
    private var isRerouting = Guard()

    override fun triggerReRoute() {
        isRerouting.launchGuard(this) {
            log.v("triggeringReroute")
            // if we're not navigating, then we can't reroute
            val routeState = routeManager.routeManagerState.value.currentRoute
            // The state is read before the calculation. The destination comes from this snapshot of
            // the route.
            if (routeState !is RouteState.RoutingNav) return@launchGuard

            // get the current route, user location, and destination location
            val route = routeEngine.calculateSingleRoute(
                RouteCalculationReason.REROUTING,
                { locationProvider.locations.value?.asWaypoint() ?: throw Throwable("NO_CURRENT_LOCATION") },
                { extractDestinationWaypoint(routeState.route)  }
            )

            if (route == null) {
                log.e("No route found for re-route")
                return@launchGuard
            }
            // update applies the change atomically against the latest state and keeps every field
            // except currentRoute. A route that stopped or changed meanwhile is left as it is.
            routeManager.routeManagerState.update {
                if ((it.currentRoute as? RouteState.RoutingNav)?.route?.navRouteUuid != routeState.route.navRouteUuid) it
                else it.copy(currentRoute = RouteState.RoutingNav(route))
            }
        }
    }

    /**
     * @throws Throwable if the route has no sections or its arrival place has no coordinates
     */
    private fun extractDestinationWaypoint(route: NavRoute): Waypoint {
        // The last section's arrival place is the final destination of a multi-section route.
        val sections = route.hereRoute.sections
        if (sections.isEmpty()) throw Throwable("NO_CURRENT_ROUTE_ARRIVAL_SECTIONS")
        val coordinates = sections.last().arrivalPlace.originalCoordinates
            ?: throw Throwable("NO_CURRENT_ROUTE_ARRIVAL_COORDINATES")
        return Waypoint(coordinates)
    }
}
