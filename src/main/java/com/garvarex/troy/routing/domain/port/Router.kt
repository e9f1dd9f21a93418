/*
 * Requests and manages routes: calculateRoute sends a request whose results, if any, arrive as
 * route events rather than as a return value. Proposed routes are then accepted or declined by
 * index, startNoRouteNavMode begins guidance with no destination, and cancelRoute ends navigation
 * on a best-effort basis.
 */
package com.garvarex.troy.routing.domain.port

import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.domain.model.NavRoute
import com.garvarex.troy.routing.domain.model.RouteConfiguration

interface Router {
    /**
     * Fire off a navigation request. With no guarantee that anything will reach [routeEvents],
     * including the results. This is because errors could occur before or after your request
     * popped into view.
     *
     * @param destination Where you want to go; the final leg will be made out of it.
     *
     * @param routeConfiguration All anticipated routing params to be used in the request
     */
    suspend fun calculateRoute(
        destination: GPSCoordinate,
        routeConfiguration: RouteConfiguration
    )

    /**
     * Returns the accepted route or null, so callers must handle the null case.
     */
    suspend fun acceptRoute(idx: Int): NavRoute?

    suspend fun declineRoute(idx: Int)

    /**
     * Begin navigating without calculating a route. This initiates location tracking. You should only
     * call this as an alternative to [calculateRoute().] This is used when for example, the
     * user logs in as a driver, and wants to let the map app run and give instructions.
     */
    suspend fun startNoRouteNavMode()

    // Not going to be guaranteed to work. Which is also dependent on any given state of the
    // machine, some if\then else logic exists here.
    suspend fun cancelRoute()
}
