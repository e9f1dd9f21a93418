/*
 * Filters an untyped flow, handing SpeedLimitUpdated callbacks unchanged to the wrapped collector
 * and dropping every other value.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback

import kotlinx.coroutines.flow.FlowCollector

class SpeedLimitUpdatedFilterCollector(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<Any?> {

    // Forwards only SpeedLimitUpdated callbacks
    override suspend fun emit(value: Any?) {
        // Null fails this check and is dropped.
        if (value is NavigationCallback.SpeedLimitUpdated) {
            collector.emit(value)
        }
    }
}
