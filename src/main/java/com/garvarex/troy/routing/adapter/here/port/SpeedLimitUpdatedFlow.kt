/*
 * Narrows a mixed navigation callback flow to speed-limit update events by wrapping each
 * downstream collector in a filtering collector. Each collect call re-collects the upstream flow
 * independently.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow transform that collects from [upstream] and emits only [NavigationCallback.SpeedLimitUpdated] items.
 */
private class SpeedLimitUpdatedFlow(private val upstream: Flow<NavigationCallback>) :
    Flow<NavigationCallback.SpeedLimitUpdated> {
    /**
     * Completes when the upstream flow completes, and propagates exceptions from the upstream or
     * downstream side.
     */
    override suspend fun collect(collector: FlowCollector<NavigationCallback.SpeedLimitUpdated>) {
        upstream.collect(SpeedLimitUpdatedCollector(collector))
    }
}
