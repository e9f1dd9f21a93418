/*
 * Narrows a mixed navigation callback flow to route-deviation events by wrapping each downstream
 * collector in a filtering collector. Each collect call re-collects the upstream flow.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow transform that collects from [upstream] and emits only [NavigationCallback.RouteDeviation] items.
 */
private class RouteDeviationFlow(private val upstream: Flow<NavigationCallback>) :
    Flow<NavigationCallback.RouteDeviation> {
    /**
     * Completes together with the upstream flow, and rethrows failures from either the upstream or
     * the downstream side.
     */
    override suspend fun collect(collector: FlowCollector<NavigationCallback.RouteDeviation>) {
        upstream.collect(RouteDeviationCollector(collector))
    }
}
