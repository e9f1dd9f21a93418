/*
 * Converts the routing domain's tunnel categories into the HERE SDK's tunnel category enum, one
 * way only, for values sent to HERE.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.garvarex.troy.routing.domain.model.TunnelCategory
import com.garvarex.troy.routing.utils.Converter
import com.here.sdk.transport.TunnelCategory as HereTunnelCategory

internal class TunnelCategoryConverter : Converter<TunnelCategory, HereTunnelCategory?> {
    override fun convertOutbound(innerType: TunnelCategory): HereTunnelCategory? =
        when (innerType) {
            // NONE has no HERE counterpart and maps to null, which is why the target type is
            // nullable.
            TunnelCategory.NONE -> null
            TunnelCategory.B -> HereTunnelCategory.B
            TunnelCategory.C -> HereTunnelCategory.C
            TunnelCategory.D -> HereTunnelCategory.D
            TunnelCategory.E -> HereTunnelCategory.E
        }
}
