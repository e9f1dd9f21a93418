/*
 * Turns a HERE SDK distance type into one fixed lowercase string per type for the bridge; the
 * strings are private, so callers only see the converted results.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.here.sdk.navigation.DistanceType
import com.garvarex.troy.routing.utils.Converter

class DistanceTypeConverter : Converter<DistanceType, String> {

    companion object {
        private const val PASSED_VALUE = "passed"
        private const val AHEAD_VALUE = "ahead"
        private const val REACHED_VALUE = "reached"
    }

    override fun convertOutbound(innerType: DistanceType): String {
        return when (innerType) {
            DistanceType.PASSED -> PASSED_VALUE
            DistanceType.AHEAD -> AHEAD_VALUE
            DistanceType.REACHED -> REACHED_VALUE
        }
    }
}
