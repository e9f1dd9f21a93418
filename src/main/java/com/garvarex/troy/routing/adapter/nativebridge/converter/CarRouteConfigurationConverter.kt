/*
 * Converts a car routing configuration in both directions between a React Native bridge map and
 * the domain CarRouteConfiguration. Inbound, the nested specification and each entry of the string
 * lists are handed to the converters held as fields. Outbound rebuilds the same keys from the
 * domain object. Both directions use the companion constants as keys, so their map shapes stay the
 * same.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.adapter.nativebridge.util.mapStr
import com.garvarex.troy.routing.adapter.nativebridge.util.tryGetInt
import com.garvarex.troy.routing.domain.model.CarRouteConfiguration
import com.garvarex.troy.routing.utils.Converter

class CarRouteConfigurationConverter :
    Converter<CarRouteConfiguration, ReadableMap> {
    private val carSpecificationConverter = CarSpecificationConverter()
    private val roadFeatureConverter = RoadFeatureConverter()
    private val zoneCategoryConverter = ZoneCategoryConverter()
    private val routingRegionConverter = RoutingRegionConverter()

    /**
     * The specification, speed, avoid-feature and allowed-region keys are required, and a missing
     * map or array fails at its !! assertion. Zone categories and route choices may be absent.
     */
    override fun convertInbound(outerType: ReadableMap): CarRouteConfiguration {
        val specification =
            carSpecificationConverter.convertInbound(
                outerType.getMap(SPECIFICATION_KEY)!!,
            )

        val maxSpeed = outerType.getDouble(MAX_SPEED_METERS_PER_SECOND_KEY)

        val avoidFeatures =
            outerType.getArray(AVOID_FEATURES_KEY)!!.mapStr(
                roadFeatureConverter::convertInbound,
            )

        // A missing array yields an empty list, and null entries inside it are skipped rather than
        // passed to the converter, so the result never holds nulls.
        val avoidZoneCategories =
            outerType.getArray(AVOID_ZONE_CATEGORIES_KEY)
                ?.let { it.mapStr { s -> s?.let { zoneCategoryConverter.convertInbound(it) } }?.filterNotNull() }
                ?: listOf()

        val allowedRoutingRegions =
            outerType.getArray(ALLOWED_ROUTING_REGIONS_KEY)!!.mapStr(
                routingRegionConverter::convertInbound,
            )

        // When the key is absent, tryGetInt gives null and one route choice is used; for example,
        // a map without maxRouteChoices builds a configuration with maxRouteChoices = 1.
        val maxRouteChoices = outerType.tryGetInt(MAX_ROUTE_CHOICES) ?: 1 // defaults to 1

        return CarRouteConfiguration(
            specification,
            maxSpeed,
            avoidFeatures,
            avoidZoneCategories,
            allowedRoutingRegions,
            maxRouteChoices = maxRouteChoices
        )
    }

    /**
     * Every key is written, including maxRouteChoices and an avoidZoneCategories array that may be
     * empty, so passing the result back to convertInbound finds every key it requires.
     */
    override fun convertOutbound(innerType: CarRouteConfiguration): ReadableMap {
        val map = Arguments.createMap()
        innerType.specification.let { map.putMap(SPECIFICATION_KEY, carSpecificationConverter.convertOutbound(it)) }
        map.putDouble(MAX_SPEED_METERS_PER_SECOND_KEY, innerType.maxSpeedMetersPerSecond)
        val avoidFeaturesArray = Arguments.createArray()
        innerType.avoidFeatures.forEach {
            avoidFeaturesArray.pushString(roadFeatureConverter.convertOutbound(it))
        }
        map.putArray(AVOID_FEATURES_KEY, avoidFeaturesArray)
        val avoidZoneCategoriesArray = Arguments.createArray()
        innerType.avoidZoneCategories.forEach {
            avoidZoneCategoriesArray.pushString(zoneCategoryConverter.convertOutbound(it))
        }
        map.putArray(AVOID_ZONE_CATEGORIES_KEY, avoidZoneCategoriesArray)

        val allowedRoutingRegionsArray = Arguments.createArray()
        innerType.allowedRoutingRegions.forEach {
            allowedRoutingRegionsArray.pushString(routingRegionConverter.convertOutbound(it))
        }
        map.putArray(ALLOWED_ROUTING_REGIONS_KEY, allowedRoutingRegionsArray)
        map.putInt(MAX_ROUTE_CHOICES, innerType.maxRouteChoices)
        return map
    }

    companion object {
        const val SPECIFICATION_KEY = "specification"
        const val MAX_SPEED_METERS_PER_SECOND_KEY = "maxSpeedMetersPerSecond"
        const val AVOID_FEATURES_KEY = "avoidFeatures"
        const val AVOID_ZONE_CATEGORIES_KEY = "avoidZoneCategories"
        const val ALLOWED_ROUTING_REGIONS_KEY = "allowedRoutingRegions"
        const val MAX_ROUTE_CHOICES = "maxRouteChoices"
    }
}
