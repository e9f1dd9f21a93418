/*
 * Flattens a proposed route summary into a React Native map for the JS side; only the outbound
 * direction is written here. Scalar fields are copied under fixed keys. The calculation reason
 * becomes a string through RouteCalculationReasonConverter, each toll becomes a nested map through
 * TollConverter, and tags are copied as plain strings. Both helper converters are built once per
 * instance and reused on every call.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.ProposedRouteInfo
import com.garvarex.troy.routing.utils.Converter

class ProposedRouteInfoConverter : Converter<ProposedRouteInfo, ReadableMap> {

    private val routeCalculationReasonConverter = RouteCalculationReasonConverter()
    private val tollConverter = TollConverter()

    override fun convertOutbound(innerType: ProposedRouteInfo): ReadableMap {
        val map = Arguments.createMap()

        // The identifier crosses the bridge as its string form, so JS receives text rather than a
        // structured value.
        map.putString(PROPOSED_NAV_ROUTE_UUID_KEY, innerType.proposedNavRouteUuid.toString())
        map.putInt(TOTAL_DISTANCE_METERS_KEY, innerType.totalDistanceMeters)
        // Time values are narrowed with toInt() before being stored, so JS receives whole minutes
        // and any fractional part is lost.
        map.putInt(TOTAL_TIME_MIN_KEY, innerType.totalTimeMin.toInt())
        map.putInt(DIFF_DISTANCE_METERS_KEY, innerType.diffDistanceMeters)
        map.putInt(DIFF_TIME_MIN_KEY, innerType.diffTimeMin.toInt())
        map.putInt(TOTAL_TRAFFIC_DELAY_MINUTES_KEY, innerType.totalTrafficDelayMinutes.toInt())
        map.putString(
            ROUTE_CALCULATION_REASON_KEY,
            routeCalculationReasonConverter.convertOutbound(innerType.routeCalculationReason)
        )

        // Tolls keep their list order. An empty list still writes an empty array, so the tolls key
        // is always present.
        val tollsArray = Arguments.createArray()
        innerType.tolls.forEach { toll ->
            tollsArray.pushMap(tollConverter.convertOutbound(toll))
        }
        map.putArray(TOLLS_KEY, tollsArray)

        // Tags follow the same rule: order is kept and an empty list gives an empty array rather
        // than a missing key.
        val tagsArray = Arguments.createArray()
        innerType.tags.forEach { tag ->
            tagsArray.pushString(tag)
        }
        map.putArray(TAGS_KEY, tagsArray)

        return map
    }

    companion object {
        const val PROPOSED_NAV_ROUTE_UUID_KEY = "proposedNavRouteUuid"
        const val TOTAL_DISTANCE_METERS_KEY = "totalDistanceMeters"
        const val TOTAL_TIME_MIN_KEY = "totalTimeMin"
        const val DIFF_DISTANCE_METERS_KEY = "diffDistanceMeters"
        const val DIFF_TIME_MIN_KEY = "diffTimeMin"
        const val TOTAL_TRAFFIC_DELAY_MINUTES_KEY = "totalTrafficDelayMinutes"
        const val ROUTE_CALCULATION_REASON_KEY = "routeCalculationReason"
        const val TOLLS_KEY = "tolls"
        const val TAGS_KEY = "tags"
    }
}
