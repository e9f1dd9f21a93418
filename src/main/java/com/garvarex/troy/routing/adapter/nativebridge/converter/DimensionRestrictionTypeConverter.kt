/*
 * Maps each HERE SDK truck dimension restriction type to a fixed string for the bridge side; only
 * the native-to-bridge direction is defined here.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.here.sdk.navigation.DimensionRestrictionType
import com.garvarex.troy.routing.utils.Converter

class DimensionRestrictionTypeConverter : Converter<DimensionRestrictionType, String> {

    companion object {
        const val WIDTH_CENTIMETERS = "widthCentimeters"
        const val HEIGHT_CENTIMETERS = "heightCentimeters"
        const val LENGTH_CENTIMETERS = "lengthCentimeters"
    }

    override fun convertOutbound(innerType: DimensionRestrictionType): String {
        // With no else branch, a new restriction type stops compiling until it is mapped here.
        return when (innerType) {
            DimensionRestrictionType.TRUCK_HEIGHT -> HEIGHT_CENTIMETERS
            DimensionRestrictionType.TRUCK_WIDTH -> WIDTH_CENTIMETERS
            DimensionRestrictionType.TRUCK_LENGTH -> LENGTH_CENTIMETERS
        }
    }
}
