/*
 * Unwraps each progress callback and forwards its RouteProgress unchanged.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.navigation.RouteProgress
import com.garvarex.troy.routing.adapter.here.util.NavigationCallback

import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector that extracts [RouteProgress] from [NavigationCallback.RouteProgress] events and
 * forwards them to the downstream [collector].
 *
 * @property collector The downstream collector for [RouteProgress] instances.
 */
internal class RouteProgressCollector(
    private val collector: FlowCollector<RouteProgress>
) : FlowCollector<NavigationCallback.RouteProgress> {
    /**
     * Emits one progress value per callback, with no filtering or deduplication, so downstream
     * sees every update in the order upstream delivered it.
     */
    override suspend fun emit(value: NavigationCallback.RouteProgress) =
        collector.emit(value.progress)
}
