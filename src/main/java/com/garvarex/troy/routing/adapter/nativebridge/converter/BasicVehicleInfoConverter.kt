/*
 * Builds a BasicVehicleInfo from a bridge map, reading the vehicle type as a string and the
 * dimensions, weights and axle count as numbers; this class defines only the inbound direction.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.BasicVehicleInfo
import com.garvarex.troy.routing.domain.model.VehicleType
import com.garvarex.troy.routing.utils.Converter

class BasicVehicleInfoConverter : Converter<BasicVehicleInfo, ReadableMap> {
    override fun convertInbound(outerType: ReadableMap): BasicVehicleInfo {
        return BasicVehicleInfo(
            vehicleType =
                if (outerType.getString(VEHICLE_TYPE_KEY).equals("car")) {
                    VehicleType.Car
                } else {
                    VehicleType.Truck
                },
            heightMeters = outerType.getDouble(HEIGHT_KEY),
            widthMeters = outerType.getDouble(WIDTH_KEY),
            lengthMeters = outerType.getDouble(LENGTH_KEY),
            weightKg = outerType.getDouble(WEIGHT_KEY),
            axleCount = outerType.getInt(AXLES_KEY),
            weightPerAxleGroupKg = outerType.getDouble(WEIGHT_PER_AXLE_GROUP_KEY),
        )
    }

    companion object {
        const val VEHICLE_TYPE_KEY: String = "vehicleType"
        const val HEIGHT_KEY: String = "height"
        const val WIDTH_KEY: String = "width"
        const val LENGTH_KEY: String = "length"
        const val WEIGHT_KEY: String = "weight"
        const val AXLES_KEY: String = "axles"
        const val WEIGHT_PER_AXLE_GROUP_KEY: String = "weightPerAxleGroup"
    }
}
