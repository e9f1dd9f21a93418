/*
 * Maps each domain hazardous material type to the HERE SDK HazardousMaterial value of the same
 * name, one to one.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.transport.HazardousMaterial
import com.garvarex.troy.routing.domain.model.HazardousMaterialType
import com.garvarex.troy.routing.utils.Converter

internal class HazardousMaterialTypeConverter :
    Converter<HazardousMaterialType, HazardousMaterial> {
    override fun convertOutbound(innerType: HazardousMaterialType): HazardousMaterial {
        // This when is an expression with no else branch, so a new HazardousMaterialType value
        // will fail to compile until it is mapped here. Each constant maps to its same-named HERE
        // counterpart, and OTHER maps to HERE's OTHER, so no domain value is ever dropped or
        // merged with another.
        return when (innerType) {
            HazardousMaterialType.COMBUSTIBLE -> HazardousMaterial.COMBUSTIBLE
            HazardousMaterialType.CORROSIVE -> HazardousMaterial.CORROSIVE
            HazardousMaterialType.EXPLOSIVE -> HazardousMaterial.EXPLOSIVE
            HazardousMaterialType.FLAMMABLE -> HazardousMaterial.FLAMMABLE
            HazardousMaterialType.GAS -> HazardousMaterial.GAS
            HazardousMaterialType.HARMFUL_TO_WATER -> HazardousMaterial.HARMFUL_TO_WATER
            HazardousMaterialType.ORGANIC -> HazardousMaterial.ORGANIC
            HazardousMaterialType.POISON -> HazardousMaterial.POISON
            HazardousMaterialType.POISONOUS_INHALATION -> HazardousMaterial.POISONOUS_INHALATION
            HazardousMaterialType.RADIOACTIVE -> HazardousMaterial.RADIOACTIVE
            HazardousMaterialType.OTHER -> HazardousMaterial.OTHER
        }
    }
}
