/*
 * Maps a vehicle specification between a bridge map and the domain CarSpecification in both
 * directions. The five size and weight fields are required, and the three trailer and payload
 * fields are optional.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.CarSpecification
import com.garvarex.troy.routing.utils.Converter

class CarSpecificationConverter : Converter<CarSpecification, ReadableMap> {
    /**
     * The arguments are positional, so their order follows the CarSpecification constructor. Each
     * optional value is read only after hasKey confirms its key and is null when the key is
     * absent.
     */
    override fun convertInbound(outerType: ReadableMap): CarSpecification =
        CarSpecification(
            outerType.getInt(AXLE_COUNT_KEY),
            outerType.getInt(GROSS_WEIGHT_KG_KEY),
            outerType.getDouble(HEIGHT_METERS_KEY),
            outerType.getDouble(WIDTH_METERS_KEY),
            outerType.getDouble(LENGTH_METERS_KEY),
            if (outerType.hasKey(TRAILER_COUNT_KEY)) outerType.getInt(TRAILER_COUNT_KEY) else null,
            if (outerType.hasKey(TRAILER_AXLE_COUNT_KEY)) outerType.getInt(TRAILER_AXLE_COUNT_KEY) else null,
            if (outerType.hasKey(PAYLOAD_CAPACITY_IN_KILOGRAMS_KEY)) {
                outerType.getInt(PAYLOAD_CAPACITY_IN_KILOGRAMS_KEY)
            } else {
                null
            }
        )

    override fun convertOutbound(innerType: CarSpecification): ReadableMap {
        val map = Arguments.createMap()
        map.putInt(AXLE_COUNT_KEY, innerType.axleCount)
        map.putInt(GROSS_WEIGHT_KG_KEY, innerType.grossWeightKg)
        map.putDouble(HEIGHT_METERS_KEY, innerType.heightMeters)
        map.putDouble(WIDTH_METERS_KEY, innerType.widthMeters)
        map.putDouble(LENGTH_METERS_KEY, innerType.lengthMeters)
        // A null optional value leaves its key out of the map, and convertInbound reads a missing
        // key back as null; for example, a spec with trailerCount = null round-trips with
        // trailerCount still null.
        innerType.trailerCount?.let { map.putInt(TRAILER_COUNT_KEY, it) }
        innerType.trailerAxleCount?.let { map.putInt(TRAILER_AXLE_COUNT_KEY, it) }
        innerType.payloadCapacityInKilograms?.let { map.putInt(PAYLOAD_CAPACITY_IN_KILOGRAMS_KEY, it) }
        return map
    }

    companion object {
        const val AXLE_COUNT_KEY = "axleCount"
        const val GROSS_WEIGHT_KG_KEY = "grossWeightKg"
        const val HEIGHT_METERS_KEY = "heightMeters"
        const val WIDTH_METERS_KEY = "widthMeters"
        const val LENGTH_METERS_KEY = "lengthMeters"
        const val TRAILER_COUNT_KEY = "trailerCount"
        const val TRAILER_AXLE_COUNT_KEY = "trailerAxleCount"
        const val PAYLOAD_CAPACITY_IN_KILOGRAMS_KEY = "payloadCapacityInKilograms"
    }
}
