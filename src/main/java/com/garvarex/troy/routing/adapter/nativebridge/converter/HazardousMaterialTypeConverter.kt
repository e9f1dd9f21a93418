/*
 * Maps HazardousMaterialType to and from its constant name, so any outbound string converts back
 * to the same constant.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.garvarex.troy.routing.domain.model.HazardousMaterialType
import com.garvarex.troy.routing.utils.Converter

class HazardousMaterialTypeConverter : Converter<HazardousMaterialType, String> {

    override fun convertInbound(outerType: String): HazardousMaterialType {
        // Matching is exact and case-sensitive; an unknown string throws NullPointerException.
        return HazardousMaterialType.entries.firstOrNull { it.name == outerType }!!
    }

    override fun convertOutbound(innerType: HazardousMaterialType): String {
        return innerType.name
    }

}
