/*
 * Turns a route calculation reason into the string sent over the bridge.
 * ProposedRouteInfoConverter uses it to fill its routeCalculationReason entry.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.garvarex.troy.routing.domain.model.RouteCalculationReason
import com.garvarex.troy.routing.utils.Converter

class RouteCalculationReasonConverter : Converter<RouteCalculationReason, String> {

    override fun convertOutbound(innerType: RouteCalculationReason): String {
        // There is no else branch, so a new RouteCalculationReason value breaks compilation here
        // until it is given a string.
        return when (innerType) {
            RouteCalculationReason.INITIAL -> INITIAL_CALCULATION_REASON_TYPE
            RouteCalculationReason.TRAFFIC_REFRESH -> TRAFFIC_REFRESH_REASON_TYPE
            RouteCalculationReason.REROUTING -> REROUTING_REASON_TYPE
            RouteCalculationReason.DYNAMIC_ROUTING_CHECK -> DYNAMIC_ROUTING_CHECK_TYPE
            RouteCalculationReason.USER_ROUTE_STOP_CHANGED -> USER_ROUTE_STOP_CHANGED_TYPE
        }
    }

    /**
     * The companion is private, so other classes can't reference these strings and must go through
     * convertOutbound to obtain them.
     */
    private companion object {
        // Route calculation reason types
        const val INITIAL_CALCULATION_REASON_TYPE = "initial"
        const val TRAFFIC_REFRESH_REASON_TYPE = "trafficRefresh"
        const val REROUTING_REASON_TYPE = "rerouting"
        const val DYNAMIC_ROUTING_CHECK_TYPE = "dynamicRoutingCheck"
        const val USER_ROUTE_STOP_CHANGED_TYPE = "userRouteStopChanged"
    }
}
