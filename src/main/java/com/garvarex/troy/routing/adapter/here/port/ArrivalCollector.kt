/*
 * Builds one arrival state per destination-reached callback from the session manager's current
 * value.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.adapter.here.util.NavigationCallback
import com.garvarex.troy.routing.domain.model.NavigationState

import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector that maps arrival events to [NavigationState.Arrival] using the current
 * state of the [HERENavigationSession]'s session manager.
 *
 * @property collector The downstream collector for [NavigationState.Arrival]s.
 * @property session The [HERENavigationSession] instance for processing arrival events.
 */
internal class ArrivalCollector(
    private val collector: FlowCollector<NavigationState.Arrival>,
    private val session: HERENavigationSession
) : FlowCollector<NavigationCallback.DestinationReached> {
    /**
     * The callback's own contents are ignored. The arrival reflects whatever the session manager
     * holds at the moment this emit runs, so a session update made after this point does not
     * appear in it.
     */
    override suspend fun emit(value: NavigationCallback.DestinationReached) =
        collector.emit(NavigationState.Arrival(session.sessionManager.current()))
}
