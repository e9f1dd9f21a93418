/*
 * Maps a RoutingRegion to and from the exact name of its enum constant.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.garvarex.troy.routing.domain.model.RoutingRegion
import com.garvarex.troy.routing.utils.Converter

class RoutingRegionConverter : Converter<RoutingRegion, String> {
    /**
     * The match is exact and case-sensitive on name. A string that matches no entry makes !! throw
     * NullPointerException instead of returning a default.
     */
    override fun convertInbound(outerType: String): RoutingRegion =
        RoutingRegion.entries.firstOrNull { it.name == outerType }!!

    override fun convertOutbound(innerType: RoutingRegion): String = innerType.name
}
