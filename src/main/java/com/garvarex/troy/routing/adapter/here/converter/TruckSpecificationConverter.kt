/*
 * Turns a domain truck specification into HERE truck specifications, changing sizes from meters to
 * whole centimeters and passing weight and axle values through unchanged.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.transport.TruckSpecifications as HERETruckSpecifications
import com.garvarex.troy.routing.domain.model.TruckSpecification
import com.garvarex.troy.routing.utils.Converter

class TruckSpecificationConverter : Converter<TruckSpecification, HERETruckSpecifications> {

    override fun convertOutbound(innerType: TruckSpecification): HERETruckSpecifications {
        return HERETruckSpecifications().apply {
            // toInt() cuts off the fraction instead of rounding, so 3.456 m gives 345.6, which is
            // stored as 345 cm.
            heightInCentimeters = (innerType.heightMeters * 100).toInt()
            widthInCentimeters = (innerType.widthMeters * 100).toInt()
            lengthInCentimeters = (innerType.lengthMeters * 100).toInt()
            grossWeightInKilograms = innerType.grossWeightKg
            axleCount = innerType.axleCount
            weightPerAxleInKilograms = innerType.weightPerAxleGroupKg
        }
    }
}
