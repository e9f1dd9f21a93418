/*
 * Maps a domain bus specification onto HERE SDK BusSpecifications. Lengths in meters become whole
 * centimeters, and gross weight is copied unchanged.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.transport.BusSpecifications
import com.garvarex.troy.routing.domain.model.BusSpecification
import com.garvarex.troy.routing.utils.Converter

internal class BusSpecificationConverter : Converter<BusSpecification, BusSpecifications> {
    override fun convertOutbound(innerType: BusSpecification): BusSpecifications {
        return BusSpecifications().apply {
            // Meters times 100 is cut toward zero by toInt, not rounded. For example, 3.456 m
            // gives 345.6 and becomes 345 cm.
            heightInCentimeters =
                (innerType.heightMeters * 100).toInt()
            widthInCentimeters =
                (innerType.widthMeters * 100).toInt()
            lengthInCentimeters =
                (innerType.lengthMeters * 100).toInt()
            grossWeightInKilograms = innerType.grossWeightKg
        }
    }
}
