/*
 * Routes each incoming route event to the matching session handler and passes the returned
 * navigation state downstream. Events are handled one at a time in upstream order, so the session
 * sees them in sequence and the states come out in that same order.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.domain.model.NavigationState
import com.garvarex.troy.routing.domain.model.RouteEvent

import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector that delegates route event processing to [HERENavigationSession].
 *
 * @property collector The downstream collector for [NavigationState]s.
 * @property session The [HERENavigationSession] instance for processing events.
 */
internal class RouteEventCollector(
    private val collector: FlowCollector<NavigationState>,
    private val session: HERENavigationSession
) : FlowCollector<RouteEvent> {
    /**
     * Processes each [RouteEvent] and emits the resulting [NavigationState].
     *
     * @param value The incoming [RouteEvent].
     */
    override suspend fun emit(value: RouteEvent) {
        // There is no else branch, so a new RouteEvent subtype fails to compile until it is routed
        // here. Cancellation passes no event data, while choice, faster-route and traffic events
        // share the generic handler.
        val result = when (value) {
            is RouteEvent.RouteCalculationSuccess -> session.handleRouteCalculationSuccess(value)
            is RouteEvent.RouteCalculationFailure -> session.handleRouteCalculationFailure(value)
            is RouteEvent.RouteCalculationInitiated -> session.handleRouteCalculationInitiated(value)
            is RouteEvent.RouteCancellation -> session.handleRouteCancellation()
            is RouteEvent.RouteChoice -> session.handleGenericRouteEvent(value)
            is RouteEvent.FasterRouteProposed -> session.handleGenericRouteEvent(value)
            is RouteEvent.TrafficRefresh -> session.handleGenericRouteEvent(value)
        }
        if (result != null) collector.emit(result)
    }
}
