/*
 * Translates destination progress between the domain DestinationInfo and a React Native bridge map
 * keyed by the public constants below. Inbound reads three integers and widens the two time fields
 * to Long. Outbound writes them back as integers under the same keys, so values within Int range
 * round-trip unchanged.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.DestinationInfo
import com.garvarex.troy.routing.utils.Converter

class DestinationInfoConverter : Converter<DestinationInfo, ReadableMap> {

    companion object {
        const val DISTANCE_TO_METERS_KEY = "distanceToMeters"
        const val TIME_TO_MIN_KEY = "timeToMin"
        const val REMAINING_DELAY_TIME_MIN_KEY = "remainingDelayTimeMin"
    }

    override fun convertInbound(outerType: ReadableMap): DestinationInfo {
        return DestinationInfo(
            distanceToMeters = outerType.getInt(DISTANCE_TO_METERS_KEY),
            timeToMin = outerType.getInt(TIME_TO_MIN_KEY).toLong(),
            remainingDelayTimeMin = outerType.getInt(REMAINING_DELAY_TIME_MIN_KEY).toLong()
        )
    }

    override fun convertOutbound(innerType: DestinationInfo): ReadableMap {
        val destinationInfoMap = Arguments.createMap()
        destinationInfoMap.putInt(DISTANCE_TO_METERS_KEY, innerType.distanceToMeters)
        // toInt keeps only the low 32 bits, so a timeToMin of 3_000_000_000 is sent as
        // -1_294_967_296; remainingDelayTimeMin narrows the same way.
        destinationInfoMap.putInt(TIME_TO_MIN_KEY, innerType.timeToMin.toInt())
        destinationInfoMap.putInt(REMAINING_DELAY_TIME_MIN_KEY, innerType.remainingDelayTimeMin.toInt())
        return destinationInfoMap
    }
}
