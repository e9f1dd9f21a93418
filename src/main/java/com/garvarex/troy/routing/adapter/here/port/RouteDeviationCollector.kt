/*
 * Type-checks each navigation callback and forwards only route-deviation events to the wrapped
 * downstream collector.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only [NavigationCallback.RouteDeviation] callbacks to [collector].
 */
internal class RouteDeviationCollector(
    private val collector: FlowCollector<NavigationCallback.RouteDeviation>,
) : FlowCollector<NavigationCallback> {
    /**
     * Deviation events suspend until the downstream collector finishes with them, so a slow
     * consumer delays the upstream flow. Everything else is skipped immediately.
     */
    override suspend fun emit(value: NavigationCallback) {
        when (value) {
            is NavigationCallback.RouteDeviation -> collector.emit(value)
            else -> {} // skip all other callback types
        }
    }
}
