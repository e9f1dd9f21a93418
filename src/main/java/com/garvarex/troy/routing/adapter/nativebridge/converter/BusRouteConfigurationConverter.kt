/*
 * Converts a BusRouteConfiguration to and from a bridge ReadableMap. It passes the nested
 * specification to BusSpecificationConverter and each list element to the road feature, zone
 * category and routing region converters held as fields. Inbound requires the specification and
 * the avoidFeatures and allowedRoutingRegions arrays, while avoidZoneCategories and
 * maxRouteChoices are optional and have defaults. Outbound always writes every key, so its output
 * meets the inbound requirements.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.adapter.nativebridge.util.mapStr
import com.garvarex.troy.routing.adapter.nativebridge.util.tryGetInt
import com.garvarex.troy.routing.domain.model.BusRouteConfiguration
import com.garvarex.troy.routing.utils.Converter

class BusRouteConfigurationConverter : Converter<BusRouteConfiguration, ReadableMap> {
    /**
     * Each element converter is built once per instance and is shared by convertInbound and
     * convertOutbound.
     */
    private val busSpecificationConverter = BusSpecificationConverter()
    private val avoidFeatureConverter = RoadFeatureConverter()
    private val avoidZoneCategoriesConverter = ZoneCategoryConverter()
    private val routingRegionsConverter = RoutingRegionConverter()

    override fun convertInbound(outerType: ReadableMap): BusRouteConfiguration {
        return BusRouteConfiguration(
            specification = busSpecificationConverter.convertInbound(outerType.getMap(SPECIFICATION_KEY)!!),
            maxSpeedMetersPerSecond = outerType.getDouble(MAX_SPEED_METERS_PER_SECOND_KEY),
            avoidFeatures = outerType
                .getArray(AVOID_FEATURES_KEY)!!
                .mapStr(avoidFeatureConverter::convertInbound),
            avoidZoneCategories = outerType
                .getArray(AVOID_ZONE_CATEGORIES_KEY)
                ?.mapStr { s ->
                    s?.let { avoidZoneCategoriesConverter.convertInbound(s) }
                }?.filterNotNull() ?: listOf(),
            allowedRoutingRegions = outerType
                .getArray(ALLOWED_ROUTING_REGIONS_KEY)!!
                .mapStr(routingRegionsConverter::convertInbound),
            maxRouteChoices = outerType.tryGetInt(MAX_ROUTE_CHOICES) ?: 1,
        )
    }

    override fun convertOutbound(innerType: BusRouteConfiguration): ReadableMap {
        val map = Arguments.createMap()
        map.putMap(SPECIFICATION_KEY, busSpecificationConverter.convertOutbound(innerType.specification))
        map.putDouble(MAX_SPEED_METERS_PER_SECOND_KEY, innerType.maxSpeedMetersPerSecond)
        val avoidFeatures = Arguments.createArray()
        // Each list is rebuilt element by element as strings, in the original order. An empty list
        // still produces an empty array under its key rather than leaving the key out.
        innerType.avoidFeatures.forEach { feature ->
            avoidFeatures.pushString(avoidFeatureConverter.convertOutbound(feature))
        }
        map.putArray(AVOID_FEATURES_KEY, avoidFeatures)

        val avoidZoneCategories = Arguments.createArray()
        innerType.avoidZoneCategories.forEach { zoneCategory ->
            avoidZoneCategories.pushString(avoidZoneCategoriesConverter.convertOutbound(zoneCategory))
        }
        map.putArray(AVOID_ZONE_CATEGORIES_KEY, avoidZoneCategories)

        val allowedRoutingRegions = Arguments.createArray()
        innerType.allowedRoutingRegions.forEach { routingRegion ->
            allowedRoutingRegions.pushString(routingRegionsConverter.convertOutbound(routingRegion))
        }
        map.putArray(ALLOWED_ROUTING_REGIONS_KEY, allowedRoutingRegions)

        map.putInt(MAX_ROUTE_CHOICES, innerType.maxRouteChoices)

        return map
    }

    companion object {
        const val SPECIFICATION_KEY: String = "specification"
        const val MAX_SPEED_METERS_PER_SECOND_KEY: String = "maxSpeedMetersPerSecond"
        const val AVOID_FEATURES_KEY: String = "avoidFeatures"
        const val AVOID_ZONE_CATEGORIES_KEY: String = "avoidZoneCategories"
        const val ALLOWED_ROUTING_REGIONS_KEY: String = "allowedRoutingRegions"
        const val MAX_ROUTE_CHOICES = "maxRouteChoices"
    }
}
