/*
 * Type-checks each navigation callback and forwards only route-progress events to the wrapped
 * downstream collector. RouteProgressValueCollector is the next stage: it unwraps each progress
 * callback and forwards its RouteProgress unchanged.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.navigation.RouteProgress
import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only [NavigationCallback.RouteProgress] callbacks to [collector].
 */
internal class RouteProgressCollector(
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

/**
 * A collector that extracts [RouteProgress] from [NavigationCallback.RouteProgress] events and
 * forwards them to the downstream [collector].
 *
 * @property collector The downstream collector for [RouteProgress] instances.
 */
internal class RouteProgressValueCollector(
    private val collector: FlowCollector<RouteProgress>
) : FlowCollector<NavigationCallback.RouteProgress> {
    /**
     * Emits one progress value per callback, with no filtering or deduplication, so downstream
     * sees every update in the order upstream delivered it.
     */
    override suspend fun emit(value: NavigationCallback.RouteProgress) =
        collector.emit(value.progress)
}
