/*
 * Defines the closed set of events emitted during navigation. Session-scoped cases expose
 * navSessionUuid through WithNavSession, and route-scoped cases also expose navRouteUuid through
 * WithNavRoute, so consumers can filter by either id without matching each subtype.
 */
package com.garvarex.troy.routing.domain.model

import java.util.UUID

sealed interface NavigationEvent {
    data class RouteCalculationSuccess(
        override val navSessionUuid: UUID,
        val success: RouteEvent.RouteCalculationSuccess,
    ) : NavigationEvent, WithNavSession, WithNavRoute {
        /**
         * Taken from the wrapped success so the two ids cannot disagree; being a body property, it
         * is left out of the generated equals, hashCode and copy.
         */
        override val navRouteUuid: UUID = success.navRouteUuid
    }

    data class RouteCalculationFailure(
        override val navSessionUuid: UUID,
        val failure: RouteEvent.RouteCalculationFailure,
    ) : NavigationEvent, WithNavSession

    data class NavSessionCreated(
        override val navSessionUuid: UUID,
        val navSessionType: NavSessionType
    ) : NavigationEvent, WithNavSession

    data class NavSessionCompleted(
        override val navSessionUuid: UUID,
        val previousStateName: String
    ) : NavigationEvent, WithNavSession

    /**
     * A singleton with no ids, so it matches neither the WithNavSession nor the WithNavRoute
     * filter.
     */
    object SimulatedRoutingBegan : NavigationEvent

    data class LocationDeparted(
        override val navSessionUuid: UUID,
        override val navRouteUuid: UUID,
        val location: GPSCoordinate?
    ) : NavigationEvent, WithNavSession, WithNavRoute

    data class TTS(val text: String) : NavigationEvent

    data class NavigationWarningEvent(val warning: NavigationWarning) : NavigationEvent

    data class DestinationReached(
        override val navSessionUuid: UUID,
    ) : NavigationEvent, WithNavSession

    data class DriverNavigationNotification(
        val notification: com.garvarex.troy.routing.domain.model.DriverNavigationNotification
    ) : NavigationEvent

    data class RerouteInitiated(
        override val navSessionUuid: UUID,
    ) : NavigationEvent, WithNavSession

    data class GenericRouteEvent(
        override val navSessionUuid: UUID,
        val event: com.garvarex.troy.routing.domain.model.GenericRouteEvent,
    ) : NavigationEvent, WithNavSession, WithNavRoute {
        /**
         * Derived from the wrapped event, as in RouteCalculationSuccess.
         */
        override val navRouteUuid: UUID = event.navRouteUuid
    }
}
