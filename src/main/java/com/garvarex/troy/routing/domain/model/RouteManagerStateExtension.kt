/*
 * Gives route manager states a looser equality check than the data class's own equals.
 */
@file:JvmName("RouteManagerStateKt")

package com.garvarex.troy.routing.domain.model

/**
 * Returns `true` if the route configuration is the same between the two instances. This check works slightly differently than `==`
 * for navroutes. For navroutes we compare the proposed routes and the nav route UUIDs of the current routes. For non-navroutes we use `==`
 * to check equality.
 */
fun RouteManagerState.sameRouteConfiguration(other: RouteManagerState): Boolean {
    return if (currentRoute is RouteState.RoutingNav && other.currentRoute is RouteState.RoutingNav) {
        // Other fields of the two NavRoute values are ignored, so a different route object with
        // the same UUID counts as unchanged.
        proposedRoutes == other.proposedRoutes && currentRoute.route.navRouteUuid == other.currentRoute.route.navRouteUuid
    }
    else {
        // Mixed cases, such as RoutingNav against NonRoutingNav, land here and are unequal.
        this == other
    }
}
