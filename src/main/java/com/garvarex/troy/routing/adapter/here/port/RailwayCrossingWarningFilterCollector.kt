/*
 * Filters an untyped flow, handing RailwayCrossingWarning callbacks unchanged to the wrapped
 * collector and dropping every other value.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback

import kotlinx.coroutines.flow.FlowCollector

class RailwayCrossingWarningFilterCollector(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<Any?> {

    // Forwards only RailwayCrossingWarning callbacks
    override suspend fun emit(value: Any?) {
        // Null fails this check and is dropped.
        if (value is NavigationCallback.RailwayCrossingWarning) {
            collector.emit(value)
        }
    }
}
