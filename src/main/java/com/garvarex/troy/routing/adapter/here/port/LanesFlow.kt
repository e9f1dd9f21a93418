/*
 * Exposes lane-assist callbacks as lists of HERE SDK lanes for the next maneuver. Upstream is
 * collected through a LanesCollector built fresh on each collection.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.navigation.Lane
import com.garvarex.troy.routing.adapter.here.util.NavigationCallback

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow that processes [NavigationCallback.ManeuverViewLaneAssist]
 * events from an upstream source and emits [List]<[Lane]>s.
 *
 * @property upstream The source flow of [NavigationCallback.ManeuverViewLaneAssist].
 */
internal class LanesFlow(
    private val upstream: Flow<NavigationCallback.ManeuverViewLaneAssist>
) : Flow<List<Lane>> {
    /**
     * This is a cold flow, so each collector triggers its own upstream collection.
     */
    override suspend fun collect(collector: FlowCollector<List<Lane>>) {
        upstream.collect(LanesCollector(collector))
    }
}
