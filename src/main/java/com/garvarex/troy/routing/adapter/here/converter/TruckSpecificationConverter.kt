/*
 * Turns a domain truck specification into HERE truck specifications, changing sizes from meters to
 * whole centimeters and passing weight and axle values through unchanged.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.transport.TruckSpecifications as HERETruckSpecifications
import com.garvarex.troy.routing.domain.model.TruckSpecification
import com.garvarex.troy.routing.utils.Converter
import kotlin.math.roundToInt

class TruckSpecificationConverter : Converter<TruckSpecification, HERETruckSpecifications> {

    override fun convertOutbound(innerType: TruckSpecification): HERETruckSpecifications {
        return HERETruckSpecifications().apply {
            // roundToInt() rounds to the nearest centimeter, so 4.1 m, 409.99999999999994 in
            // floating point, is stored as 410 cm.
            heightInCentimeters = (innerType.heightMeters * 100).roundToInt()
            widthInCentimeters = (innerType.widthMeters * 100).roundToInt()
            lengthInCentimeters = (innerType.lengthMeters * 100).roundToInt()
            grossWeightInKilograms = innerType.grossWeightKg
            axleCount = innerType.axleCount
            weightPerAxleInKilograms = innerType.weightPerAxleGroupKg
        }
    }
}
