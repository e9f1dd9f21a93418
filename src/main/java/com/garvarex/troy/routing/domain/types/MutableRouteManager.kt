/*
 * Backs the route manager with mutable flows that other code writes into and exposes through the
 * read-only interface types.
 */
package com.garvarex.troy.routing.domain.types

import com.garvarex.troy.routing.domain.model.RouteEvent
import com.garvarex.troy.routing.domain.model.RouteManagerState
import com.garvarex.troy.routing.domain.port.RouteManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class MutableRouteManager: RouteManager {
    /**
     * With replay = 5, a late subscriber receives the five most recent route events.
     */
    override val routeEvents = MutableSharedFlow<RouteEvent>(replay = 5)
    override val routeManagerState: MutableStateFlow<RouteManagerState> = MutableStateFlow(RouteManagerState())
}
