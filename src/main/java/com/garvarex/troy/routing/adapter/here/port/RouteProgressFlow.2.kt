/*
 * Exposes the HERE SDK route progress carried by navigation callbacks as a plain RouteProgress
 * flow. Each callback is unwrapped through a RouteProgressCollector created for each collection.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.navigation.RouteProgress

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.garvarex.troy.routing.adapter.here.util.NavigationCallback

/**
 * A flow that processes [NavigationCallback.RouteProgress] events from an upstream
 * source and emits [RouteProgress] instances.
 */
internal class RouteProgressFlow(
    private val upstream: Flow<NavigationCallback.RouteProgress>
) : Flow<RouteProgress> {
    /**
     * Every collect call restarts upstream collection.
     */
    override suspend fun collect(collector: FlowCollector<RouteProgress>) =
        upstream.collect(RouteProgressCollector(collector))
}
