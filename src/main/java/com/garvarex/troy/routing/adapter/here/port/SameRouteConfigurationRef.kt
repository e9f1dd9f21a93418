package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.domain.model.RouteManagerState
import com.garvarex.troy.routing.domain.model.sameRouteConfiguration

/**
 * Named function reference for route configuration equality comparison.
 */
private val sameRouteConfigurationRef: (RouteManagerState, RouteManagerState) -> Boolean =
    RouteManagerState::sameRouteConfiguration
