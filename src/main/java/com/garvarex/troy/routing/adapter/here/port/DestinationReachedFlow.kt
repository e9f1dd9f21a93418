/*
 * Narrows a mixed navigation callback flow to destination-reached events by wrapping each
 * downstream collector in a filtering collector. Every collect call starts a separate upstream
 * collection.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow transform that collects from [upstream] and emits only [NavigationCallback.DestinationReached] items.
 */
private class DestinationReachedFlow(private val upstream: Flow<NavigationCallback>) :
    Flow<NavigationCallback.DestinationReached> {
    /**
     * Ends when the upstream flow ends, and rethrows any failure raised upstream or downstream.
     */
    override suspend fun collect(collector: FlowCollector<NavigationCallback.DestinationReached>) {
        upstream.collect(DestinationReachedCollector(collector))
    }
}
