/*
 * Models a route's life cycle as immutable event values: starting a calculation, cancelling it,
 * its success or failure, and later optimizations such as a faster-route proposal, the choice
 * about it and a traffic refresh. Events tied to a calculated route carry its navRouteUuid through
 * WithNavRoute, and the optimization events also implement GenericRouteEvent.
 */
package com.garvarex.troy.routing.domain.model

import java.util.UUID

/**
 * Being sealed, its set of events is fixed to the nested classes, so a when over a RouteEvent can
 * be exhaustive without an else branch. RouteCancellation draws a fresh random UUID by default, so
 * two default cancellations are never equal as data objects.
 */
sealed interface RouteEvent {

    // region Calculation

    /** Event for initializing the calculation or recalculation of a route. */
    data class RouteCalculationInitiated(
        val calculationReason: RouteCalculationReason,
    ) : RouteEvent

    /** Event for cancelling the route. */
    data class RouteCancellation(
        val identifier: String = UUID.randomUUID().toString()
    ) : RouteEvent

    /** Event for successful route calculation */
    data class RouteCalculationSuccess(
        override val navRouteUuid: UUID,
        val waypoints: List<GPSCoordinate>,
        val routeConfiguration: RouteConfiguration? = null,
        val calculationReason: RouteCalculationReason,
        val totalDistanceMeters: Int,
        val totalTimeMin: Int,
        val optimizationMode: String = "FASTEST",
    ) : RouteEvent, WithNavRoute

    /** Event for unsuccessful route calculation */
    data class RouteCalculationFailure(
        val waypoints: List<GPSCoordinate>? = null,
        val routeConfiguration: RouteConfiguration? = null,
        val calculationReason: RouteCalculationReason,
        val failureReason: String,
        val optimizationMode: String = "FASTEST",
    ) : RouteEvent

    // endregion

    // region Optimizations

    /** Event for finding a better route option.
     * Provides information about difference regarding ETA and Distance. */
    data class FasterRouteProposed(
        override val navRouteUuid: UUID,
        val etaDifferenceSeconds: Int,
        val distanceDifferenceMeters: Int
    ) : RouteEvent, WithNavRoute, GenericRouteEvent

    /** Choice regarding an alternative route. */
    data class RouteChoice(
        override val navRouteUuid: UUID,
        val accepted: Boolean
    ) : RouteEvent, WithNavRoute, GenericRouteEvent

    /** Result of a traffic refresh for the route. */
    data class TrafficRefresh(
        override val navRouteUuid: UUID,
        val wasSuccessful: Boolean,
        val errorMsg: String = ""
    ) : RouteEvent, WithNavRoute, GenericRouteEvent

    // endregion
}
