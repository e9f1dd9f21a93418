/*
 * Type-checks each navigation callback and forwards only destination-reached events to the wrapped
 * downstream collector.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only [NavigationCallback.DestinationReached] callbacks to [collector].
 */
internal class DestinationReachedCollector(
    private val collector: FlowCollector<NavigationCallback.DestinationReached>,
) : FlowCollector<NavigationCallback> {
    /**
     * A match suspends here until the downstream collector has handled it, so a slow consumer
     * holds back the upstream flow. Other values return at once.
     */
    override suspend fun emit(value: NavigationCallback) {
        when (value) {
            is NavigationCallback.DestinationReached -> collector.emit(value)
            else -> {} // skip all other callback types
        }
    }
}
