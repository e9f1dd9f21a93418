/*
 * Copies a road shield's five string fields to and from a React Native map under matching keys. An
 * outbound map fed back inbound therefore reproduces the same values.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.RoadShieldInfo
import com.garvarex.troy.routing.utils.Converter

class RoadShieldInfoConverter : Converter<RoadShieldInfo, ReadableMap> {

    /**
     * All five keys are required inbound. A null from getString fails its !! with a
     * NullPointerException, and since the fields are read in order, the first missing key stops
     * the conversion.
     */
    override fun convertInbound(outerType: ReadableMap): RoadShieldInfo {
        return RoadShieldInfo(
            routeType = outerType.getString(ROUTE_TYPE_KEY)!!,
            countryCode = outerType.getString(COUNTRY_CODE_KEY)!!,
            stateCode = outerType.getString(STATE_CODE_KEY)!!,
            routeNumberName = outerType.getString(ROUTE_NUMBER_NAME_KEY)!!,
            shieldText = outerType.getString(SHIELD_TEXT_KEY)!!
        )
    }

    override fun convertOutbound(innerType: RoadShieldInfo): ReadableMap {
        val map = Arguments.createMap()

        // Outbound writes every key, empty strings included, so the JS side can rely on all five
        // being present.
        map.putString(ROUTE_TYPE_KEY, innerType.routeType)
        map.putString(COUNTRY_CODE_KEY, innerType.countryCode)
        map.putString(STATE_CODE_KEY, innerType.stateCode)
        map.putString(ROUTE_NUMBER_NAME_KEY, innerType.routeNumberName)
        map.putString(SHIELD_TEXT_KEY, innerType.shieldText)

        return map
    }

    companion object {
        const val ROUTE_TYPE_KEY = "routeType"
        const val COUNTRY_CODE_KEY = "countryCode"
        const val STATE_CODE_KEY = "stateCode"
        const val ROUTE_NUMBER_NAME_KEY = "routeNumberName"
        const val SHIELD_TEXT_KEY = "shieldText"
    }
}
