/*
 * Maps a domain car specification onto HERE SDK CarSpecifications, copying axle count and gross
 * weight and turning meter dimensions into centimeters.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.transport.CarSpecifications
import com.garvarex.troy.routing.domain.model.CarSpecification
import com.garvarex.troy.routing.utils.Converter

internal class CarSpecificationConverter : Converter<CarSpecification, CarSpecifications> {
    override fun convertOutbound(innerType: CarSpecification): CarSpecifications {
        return CarSpecifications().apply {
            axleCount = innerType.axleCount
            grossWeightInKilograms = innerType.grossWeightKg
            // toInt truncates after scaling, so 2.559 m becomes 255 cm, and any fraction of a
            // centimeter is dropped.
            heightInCentimeters =
                (innerType.heightMeters * 100).toInt()
            widthInCentimeters =
                (innerType.widthMeters * 100).toInt()
            lengthInCentimeters =
                (innerType.lengthMeters * 100).toInt()
        }
    }
}
