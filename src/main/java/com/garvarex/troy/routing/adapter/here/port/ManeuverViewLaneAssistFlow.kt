/*
 * Narrows a mixed navigation callback flow to maneuver-view lane-assist events by wrapping each
 * downstream collector in a filtering collector. Every collect call re-collects the upstream flow
 * independently.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow transform that collects from [upstream] and emits only [NavigationCallback.ManeuverViewLaneAssist] items.
 */
private class ManeuverViewLaneAssistFlow(private val upstream: Flow<NavigationCallback>) :
    Flow<NavigationCallback.ManeuverViewLaneAssist> {
    /**
     * Returns when the upstream flow completes, and propagates any exception thrown upstream or by
     * the downstream collector.
     */
    override suspend fun collect(collector: FlowCollector<NavigationCallback.ManeuverViewLaneAssist>) {
        upstream.collect(ManeuverViewLaneAssistCollector(collector))
    }
}
