/*
 * Maps the domain's zone categories one-to-one onto the HERE SDK's equivalents. Because the when
 * is exhaustive, adding a domain category breaks compilation until it is mapped here.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.garvarex.troy.routing.domain.model.ZoneCategory
import com.garvarex.troy.routing.utils.Converter
import com.here.sdk.routing.ZoneCategory as HereZoneCategory

internal class ZoneCategoryConverter : Converter<ZoneCategory, HereZoneCategory> {
    override fun convertOutbound(innerType: ZoneCategory): HereZoneCategory {
        return when (innerType) {
            ZoneCategory.ENVIRONMENTAL -> HereZoneCategory.ENVIRONMENTAL
            ZoneCategory.VIGNETTE -> HereZoneCategory.VIGNETTE
            ZoneCategory.CONGESTION_PRICING -> HereZoneCategory.CONGESTION_PRICING
        }
    }
}
