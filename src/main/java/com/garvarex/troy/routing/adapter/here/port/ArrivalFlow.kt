/*
 * Turns destination-reached callbacks into arrival states by collecting upstream through an
 * ArrivalCollector bound to the shared session. Nothing runs until the flow is collected, and each
 * collection builds a fresh collector and restarts upstream collection.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import com.garvarex.troy.routing.domain.model.NavigationState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow that processes [NavigationCallback.DestinationReached] events
 * from an upstream source and emits [NavigationState.Arrival] states.
 *
 * @property upstream The source flow of [NavigationCallback.DestinationReached].
 * @property session The [HERENavigationSession] instance for handling navigation state.
 */
internal class ArrivalFlow(
    private val upstream: Flow<NavigationCallback.DestinationReached>,
    private val session: HERENavigationSession
) : Flow<NavigationState.Arrival> {
    /**
     * Exactly one Arrival is emitted per upstream callback, and errors from upstream or the
     * session propagate to the caller.
     */
    override suspend fun collect(collector: FlowCollector<NavigationState.Arrival>) {
        upstream.collect(ArrivalCollector(collector, session))
    }
}
