/*
 * Type-checks each navigation callback and forwards only speed-limit update events to the wrapped
 * downstream collector.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only [NavigationCallback.SpeedLimitUpdated] callbacks to [collector].
 */
internal class SpeedLimitUpdatedCollector(
    private val collector: FlowCollector<NavigationCallback.SpeedLimitUpdated>,
) : FlowCollector<NavigationCallback> {
    /**
     * Speed-limit updates suspend until the downstream collector has handled them, which carries
     * backpressure upstream. Other subtypes return without emitting anything.
     */
    override suspend fun emit(value: NavigationCallback) {
        when (value) {
            is NavigationCallback.SpeedLimitUpdated -> collector.emit(value)
            else -> {} // skip all other callback types
        }
    }
}
