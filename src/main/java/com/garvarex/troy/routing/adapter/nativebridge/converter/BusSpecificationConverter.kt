/*
 * Maps a BusSpecification's gross weight and three dimensions to and from a bridge ReadableMap
 * under fixed key names. BusRouteConfigurationConverter uses it for the nested specification of a
 * bus route configuration.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.BusSpecification
import com.garvarex.troy.routing.utils.Converter

class BusSpecificationConverter : Converter<BusSpecification, ReadableMap> {
    override fun convertInbound(outerType: ReadableMap): BusSpecification =
        BusSpecification(
            grossWeightKg = outerType.getInt(GROSS_WEIGHT_KG_KEY),
            heightMeters = outerType.getDouble(HEIGHT_METERS_KEY),
            widthMeters = outerType.getDouble(WIDTH_METERS_KEY),
            lengthMeters = outerType.getDouble(LENGTH_METERS_KEY),
        )

    override fun convertOutbound(innerType: BusSpecification): ReadableMap {
        val map = Arguments.createMap()
        map.putInt(GROSS_WEIGHT_KG_KEY, innerType.grossWeightKg)
        map.putDouble(HEIGHT_METERS_KEY, innerType.heightMeters)
        map.putDouble(WIDTH_METERS_KEY, innerType.widthMeters)
        map.putDouble(LENGTH_METERS_KEY, innerType.lengthMeters)
        return map
    }

    /**
     * The Kg and Meters suffixes in these names are the only statement of units here, and both
     * directions share the names.
     */
    companion object {
        const val GROSS_WEIGHT_KG_KEY: String = "grossWeightKg"
        const val HEIGHT_METERS_KEY: String = "heightMeters"
        const val WIDTH_METERS_KEY: String = "widthMeters"
        const val LENGTH_METERS_KEY: String = "lengthMeters"
    }
}
