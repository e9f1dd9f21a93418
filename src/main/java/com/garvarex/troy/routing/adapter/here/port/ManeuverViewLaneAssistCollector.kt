/*
 * Type-checks each navigation callback and forwards only maneuver-view lane-assist events to the
 * wrapped downstream collector.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only [NavigationCallback.ManeuverViewLaneAssist] callbacks to [collector].
 */
internal class ManeuverViewLaneAssistCollector(
    private val collector: FlowCollector<NavigationCallback.ManeuverViewLaneAssist>,
) : FlowCollector<NavigationCallback> {
    /**
     * A matching value suspends until the downstream collector has processed it, which slows the
     * upstream flow. Any other subtype is ignored without suspending.
     */
    override suspend fun emit(value: NavigationCallback) {
        when (value) {
            is NavigationCallback.ManeuverViewLaneAssist -> collector.emit(value)
            else -> {} // skip all other callback types
        }
    }
}
