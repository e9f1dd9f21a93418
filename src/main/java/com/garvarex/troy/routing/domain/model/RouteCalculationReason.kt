/*
 * Includes INITIAL, so it also covers the first calculation, not only recalculations.
 */
package com.garvarex.troy.routing.domain.model

/**
 * Reason for route recalculation.
 */
enum class RouteCalculationReason {
    INITIAL,
    TRAFFIC_REFRESH,
    REROUTING,
    DYNAMIC_ROUTING_CHECK,
    USER_ROUTE_STOP_CHANGED
}
