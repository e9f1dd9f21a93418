/*
 * Holds the route in use plus any alternative routes offered.
 */
package com.garvarex.troy.routing.domain.model

data class RouteManagerState(
    val currentRoute: RouteState = RouteState.RoutingDisabled,
    val proposedRoutes: List<RouteProposal> = emptyList(),
)
