/*
 * Type-checks each navigation callback and forwards only route-progress events to the wrapped
 * downstream collector.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only [NavigationCallback.RouteProgress] callbacks to [collector].
 */
private class RouteProgressCollector(
    private val collector: FlowCollector<NavigationCallback.RouteProgress>,
) : FlowCollector<NavigationCallback> {
    /**
     * Matching values suspend until the downstream collector finishes with them, so backpressure
     * reaches the upstream flow. Non-matching values are dropped immediately.
     */
    override suspend fun emit(value: NavigationCallback) {
        when (value) {
            is NavigationCallback.RouteProgress -> collector.emit(value)
            else -> {} // skip all other callback types
        }
    }
}
