/*
 * Shares routing results as a stream of route events alongside a state flow of the overall route
 * manager state.
 */
package com.garvarex.troy.routing.domain.port

import com.garvarex.troy.routing.domain.model.RouteEvent
import com.garvarex.troy.routing.domain.model.RouteManagerState
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface RouteManager {
    val routeEvents: SharedFlow<RouteEvent>
    val routeManagerState: StateFlow<RouteManagerState>
}
