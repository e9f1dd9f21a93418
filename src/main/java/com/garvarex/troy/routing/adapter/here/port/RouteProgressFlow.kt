/*
 * Narrows a mixed navigation callback flow to route-progress events by wrapping each downstream
 * collector in a filtering collector. Each collect call re-collects the upstream flow.
 * RouteProgressValueFlow then exposes the HERE SDK route progress carried by those callbacks as a
 * plain RouteProgress flow, unwrapping each through a RouteProgressValueCollector created for each
 * collection.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.navigation.RouteProgress
import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow transform that collects from [upstream] and emits only [NavigationCallback.RouteProgress] items.
 */
private class RouteProgressFlow(private val upstream: Flow<NavigationCallback>) :
    Flow<NavigationCallback.RouteProgress> {
    /**
     * Finishes when the upstream flow completes, and passes on any exception raised upstream or
     * downstream.
     */
    override suspend fun collect(collector: FlowCollector<NavigationCallback.RouteProgress>) {
        upstream.collect(RouteProgressCollector(collector))
    }
}

/**
 * A flow that processes [NavigationCallback.RouteProgress] events from an upstream
 * source and emits [RouteProgress] instances.
 */
internal class RouteProgressValueFlow(
    private val upstream: Flow<NavigationCallback.RouteProgress>
) : Flow<RouteProgress> {
    /**
     * Every collect call restarts upstream collection.
     */
    override suspend fun collect(collector: FlowCollector<RouteProgress>) =
        upstream.collect(RouteProgressValueCollector(collector))
}
