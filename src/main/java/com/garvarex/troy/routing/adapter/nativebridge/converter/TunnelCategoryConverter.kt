/*
 * Maps a TunnelCategory to and from its exact enum constant name. An inbound string that matches
 * no constant, case included, makes the !! throw.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.garvarex.troy.routing.domain.model.TunnelCategory
import com.garvarex.troy.routing.utils.Converter

class TunnelCategoryConverter : Converter<TunnelCategory, String> {

    override fun convertInbound(outerType: String): TunnelCategory {
        return enumValues<TunnelCategory>().firstOrNull { it.name == outerType }!!
    }

    override fun convertOutbound(innerType: TunnelCategory): String {
        return innerType.name
    }
}
