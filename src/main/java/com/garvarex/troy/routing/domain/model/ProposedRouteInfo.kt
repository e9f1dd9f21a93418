/*
 * Summarizes a proposed route, keyed by UUID, with its total distance and time, differences in
 * both, traffic delay, tolls and tags.
 */
package com.garvarex.troy.routing.domain.model

import java.util.UUID

data class ProposedRouteInfo(
    val proposedNavRouteUuid: UUID,
    val totalDistanceMeters: Int,
    val totalTimeMin: Long,
    val diffDistanceMeters: Int,
    val diffTimeMin: Long,
    val totalTrafficDelayMinutes: Long,
    val routeCalculationReason: RouteCalculationReason,
    val tolls: List<Toll>,
    val tags: List<String>
)
