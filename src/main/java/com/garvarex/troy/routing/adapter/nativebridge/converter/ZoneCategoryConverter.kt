/*
 * Maps zone category strings to and from the ZoneCategory enum, using the same upper-case names in
 * both directions.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.garvarex.troy.routing.domain.model.ZoneCategory
import com.garvarex.troy.routing.utils.Converter

class ZoneCategoryConverter : Converter<ZoneCategory, String> {
    override fun convertInbound(outerType: String): ZoneCategory {
        // Matching is case-insensitive. For example, "vignette" and "Vignette" both uppercase to
        // "VIGNETTE" and give ZoneCategory.VIGNETTE.
        return when (outerType.uppercase()) {
            "ENVIRONMENTAL" -> ZoneCategory.ENVIRONMENTAL
            "CONGESTION_PRICING" -> ZoneCategory.CONGESTION_PRICING
            "VIGNETTE" -> ZoneCategory.VIGNETTE
            else -> throw Throwable("Unknown ZoneCategory: $outerType")
        }
    }

    /**
     * The when has no else, so adding an enum constant breaks compilation until it gets a string
     * here.
     */
    override fun convertOutbound(innerType: ZoneCategory): String {
        return when (innerType) {
            ZoneCategory.ENVIRONMENTAL -> "ENVIRONMENTAL"
            ZoneCategory.VIGNETTE -> "VIGNETTE"
            ZoneCategory.CONGESTION_PRICING -> "CONGESTION_PRICING"
        }
    }
}
