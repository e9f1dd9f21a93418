/*
 * Translates a truck's dimensions and weights between TruckSpecification and a React Native bridge
 * map, using the companion key constants in both directions so the two stay symmetric. Six fields
 * are required and three are optional. A missing optional key becomes null on the way in, and a
 * null becomes a missing key on the way out.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.TruckSpecification
import com.garvarex.troy.routing.utils.Converter

class TruckSpecificationConverter : Converter<TruckSpecification, ReadableMap> {

    /**
     * The six required values are read without a hasKey check, so the caller must supply every one
     * of them. Only the trailer and payload fields may be left out.
     */
    override fun convertInbound(outerType: ReadableMap): TruckSpecification {
        return TruckSpecification(
            axleCount = outerType.getInt(AXLE_COUNT_KEY),
            grossWeightKg = outerType.getInt(GROSS_WEIGHT_KG_KEY),
            heightMeters = outerType.getDouble(HEIGHT_METERS_KEY),
            widthMeters = outerType.getDouble(WIDTH_METERS_KEY),
            lengthMeters = outerType.getDouble(LENGTH_METERS_KEY),
            weightPerAxleGroupKg = outerType.getInt(WEIGHT_PER_AXLE_GROUP_KG_KEY),
            trailerCount = if (outerType.hasKey(TRAILER_COUNT_KEY)) {
                outerType.getInt(TRAILER_COUNT_KEY)
            } else null,
            trailerAxleCount = if (outerType.hasKey(TRAILER_AXLE_COUNT_KEY)) {
                outerType.getInt(TRAILER_AXLE_COUNT_KEY)
            } else null,
            payloadCapacityInKilograms = if (outerType.hasKey(PAYLOAD_CAPACITY_IN_KILOGRAMS_KEY)) {
                outerType.getInt(PAYLOAD_CAPACITY_IN_KILOGRAMS_KEY)
            } else null
        )
    }

    override fun convertOutbound(innerType: TruckSpecification): ReadableMap {
        return Arguments.createMap().apply {
            putInt(AXLE_COUNT_KEY, innerType.axleCount)
            putInt(GROSS_WEIGHT_KG_KEY, innerType.grossWeightKg)
            putDouble(HEIGHT_METERS_KEY, innerType.heightMeters)
            putDouble(WIDTH_METERS_KEY, innerType.widthMeters)
            putDouble(LENGTH_METERS_KEY, innerType.lengthMeters)
            putInt(WEIGHT_PER_AXLE_GROUP_KG_KEY, innerType.weightPerAxleGroupKg)
            // Null optional values are left out rather than written. A spec with trailerCount =
            // null gives a map with no "trailerCount" key, and convertInbound reads that back as
            // null.
            innerType.trailerCount?.let {
                putInt(TRAILER_COUNT_KEY, it)
            }
            innerType.trailerAxleCount?.let {
                putInt(TRAILER_AXLE_COUNT_KEY, it)
            }
            innerType.payloadCapacityInKilograms?.let {
                putInt(PAYLOAD_CAPACITY_IN_KILOGRAMS_KEY, it)
            }
        }
    }

    companion object {
        const val AXLE_COUNT_KEY = "axleCount"
        const val GROSS_WEIGHT_KG_KEY = "grossWeightKg"
        const val HEIGHT_METERS_KEY = "heightMeters"
        const val WIDTH_METERS_KEY = "widthMeters"
        const val LENGTH_METERS_KEY = "lengthMeters"
        const val WEIGHT_PER_AXLE_GROUP_KG_KEY = "weightPerAxleGroupKg"
        const val TRAILER_COUNT_KEY = "trailerCount"
        const val TRAILER_AXLE_COUNT_KEY = "trailerAxleCount"
        const val PAYLOAD_CAPACITY_IN_KILOGRAMS_KEY = "payloadCapacityInKilograms"
    }
}
