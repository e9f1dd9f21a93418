/*
 * Filters an untyped flow, handing TruckRestrictionWarning callbacks unchanged to the wrapped
 * collector and dropping every other value.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback

import kotlinx.coroutines.flow.FlowCollector

class TruckRestrictionWarningFilterCollector(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<Any?> {

    // Forwards only TruckRestrictionWarning callbacks
    override suspend fun emit(value: Any?) {
        // Null fails this check and is dropped.
        if (value is NavigationCallback.TruckRestrictionWarning) {
            collector.emit(value)
        }
    }
}
