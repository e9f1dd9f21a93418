/*
 * Lists the routing modes; only the nav mode carries a route.
 */
package com.garvarex.troy.routing.domain.model

sealed interface RouteState {
    object RoutingDisabled : RouteState
    data class RoutingNav(val route: NavRoute) : RouteState
    object NonRoutingNav : RouteState
}
