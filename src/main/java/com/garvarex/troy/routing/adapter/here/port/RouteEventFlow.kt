/*
 * Adapts a stream of route events into navigation states. Each collection wraps the downstream
 * collector in a new RouteEventCollector bound to the shared session, which turns every event into
 * exactly one state.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.domain.model.NavigationState
import com.garvarex.troy.routing.domain.model.RouteEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow that processes [RouteEvent]s from an upstream source and emits
 * corresponding [NavigationState]s.
 *
 * @property upstream The source flow of [RouteEvent]s.
 * @property session The [HERENavigationSession] instance for handling navigation state.
 */
internal class RouteEventFlow(
    private val upstream: Flow<RouteEvent>,
    private val session: HERENavigationSession
) : Flow<NavigationState> {
    /**
     * This is a cold flow, so nothing runs until collected and every collect call restarts
     * upstream collection.
     */
    override suspend fun collect(collector: FlowCollector<NavigationState>) {
        upstream.collect(RouteEventCollector(collector, session))
    }
}
