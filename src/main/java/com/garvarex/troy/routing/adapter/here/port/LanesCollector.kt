/*
 * Forwards the lanes for the next maneuver from each lane-assist callback to the downstream
 * collector.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.navigation.Lane
import com.garvarex.troy.routing.adapter.here.util.NavigationCallback

import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector that extracts and forwards lane guidance information to the downstream [collector].
 *
 * @property collector The downstream collector for [Lane] lists.
 */
internal class LanesCollector(
    private val collector: FlowCollector<List<Lane>>
) : FlowCollector<NavigationCallback.ManeuverViewLaneAssist> {
    override suspend fun emit(value: NavigationCallback.ManeuverViewLaneAssist) {
        // The list is passed on as is, so an empty lane list is still emitted rather than skipped.
        collector.emit(value.lanesForNextManeuver)
    }
}
