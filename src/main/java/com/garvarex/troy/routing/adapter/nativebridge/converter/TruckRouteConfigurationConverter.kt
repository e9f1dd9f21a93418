/*
 * Converts a truck route configuration in both directions between the domain model and a bridge
 * map. Each nested part (specification, road features, zone categories, tunnel category, hazardous
 * materials, routing regions) goes through its own converter, held as a field and reused on every
 * call. Reading requires most keys but allows zone categories and the route choice count to be
 * missing. Writing always emits every key, so its output can be read back by convertInbound.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.adapter.nativebridge.util.mapStr
import com.garvarex.troy.routing.adapter.nativebridge.util.tryGetInt
import com.garvarex.troy.routing.domain.model.TruckRouteConfiguration
import com.garvarex.troy.routing.utils.Converter

internal class TruckRouteConfigurationConverter : Converter<TruckRouteConfiguration, ReadableMap> {

  private val truckSpecificationConverter = TruckSpecificationConverter()
  private val roadFeatureConverter = RoadFeatureConverter()
  private val zoneCategoryConverter = ZoneCategoryConverter()
  private val tunnelCategoryConverter = TunnelCategoryConverter()
  private val hazardousMaterialTypeConverter = HazardousMaterialTypeConverter()
  private val routingRegionConverter = RoutingRegionConverter()

  /**
   * Specification, avoidFeatures, tunnelCategory, hazardousMaterials and allowedRoutingRegions are
   * asserted non-null with !!, so a missing or null value throws before the model is built.
   */
  override fun convertInbound(outerType: ReadableMap): TruckRouteConfiguration {
    val specification = truckSpecificationConverter.convertInbound(
      outerType.getMap(SPECIFICATION_KEY)!!,
    )
    val speedLimit = outerType.getDouble(MAX_SPEED_METERS_PER_SECOND_KEY)
    val features = outerType.getArray(AVOID_FEATURES_KEY)!!.mapStr {
      roadFeatureConverter.convertInbound(it)
    }
    // Zone categories are optional: a missing array gives an empty list, and null entries are
    // mapped to null and then filtered out, so an array of one string and one null yields a single
    // category.
    val zones = outerType.getArray(AVOID_ZONE_CATEGORIES_KEY)?.mapStr {
      it?.let(zoneCategoryConverter::convertInbound)
    }?.filterNotNull() ?: emptyList()
    val tunnelCategory = tunnelCategoryConverter.convertInbound(
      outerType.getString(
        TUNNEL_CATEGORY_KEY,
      )!!,
    )
    val hazardousMaterials = outerType.getArray(HAZARDOUS_MATERIALS_KEY)!!.mapStr {
      hazardousMaterialTypeConverter.convertInbound(it)
    }
    val allowedRoutingRegions = outerType.getArray(ALLOWED_ROUTING_REGIONS_KEY)!!.mapStr {
      routingRegionConverter.convertInbound(it)
    }
    // When tryGetInt returns null, the count defaults to 1, so a map without maxRouteChoices asks
    // for a single route.
    val maxRouteChoices = outerType.tryGetInt(MAX_ROUTE_CHOICES) ?: 1

    return TruckRouteConfiguration(
      specification,
      speedLimit,
      features,
      zones,
      tunnelCategory,
      hazardousMaterials,
      allowedRoutingRegions,
      maxRouteChoices = maxRouteChoices,
    )
  }

  /**
   * Every collection is written as an array even when it is empty. Each element is turned into a
   * string by the matching field converter, under the same keys that convertInbound reads.
   */
  override fun convertOutbound(innerType: TruckRouteConfiguration): ReadableMap = Arguments.createMap().apply {
    putMap(SPECIFICATION_KEY, truckSpecificationConverter.convertOutbound(innerType.specification))
    putDouble(MAX_SPEED_METERS_PER_SECOND_KEY, innerType.maxSpeedMetersPerSecond)
    val avoidFeatures = Arguments.createArray().apply {
      for (feature in innerType.avoidFeatures) {
        pushString(roadFeatureConverter.convertOutbound(feature))
      }
    }
    putArray(AVOID_FEATURES_KEY, avoidFeatures)
    val avoidZoneCategories = Arguments.createArray().apply {
      for (category in innerType.avoidZoneCategories) {
        pushString(zoneCategoryConverter.convertOutbound(category))
      }
    }
    putArray(AVOID_ZONE_CATEGORIES_KEY, avoidZoneCategories)
    putString(TUNNEL_CATEGORY_KEY, tunnelCategoryConverter.convertOutbound(innerType.tunnelCategory))
    val hazardousMaterials = Arguments.createArray().apply {
      for (material in innerType.hazardousMaterials) {
        pushString(hazardousMaterialTypeConverter.convertOutbound(material))
      }
    }
    putArray(HAZARDOUS_MATERIALS_KEY, hazardousMaterials)
    val allowedRoutingRegions = Arguments.createArray().apply {
      for (region in innerType.allowedRoutingRegions) {
        pushString(routingRegionConverter.convertOutbound(region))
      }
    }
    putArray(ALLOWED_ROUTING_REGIONS_KEY, allowedRoutingRegions)
    // The count is always written, so a value of 1 that was defaulted on the way in comes back out
    // explicitly.
    putInt(MAX_ROUTE_CHOICES, innerType.maxRouteChoices)
  }

  companion object {
    const val SPECIFICATION_KEY = "specification"
    const val MAX_SPEED_METERS_PER_SECOND_KEY = "maxSpeedMetersPerSecond"
    const val AVOID_FEATURES_KEY = "avoidFeatures"
    const val AVOID_ZONE_CATEGORIES_KEY = "avoidZoneCategories"
    const val TUNNEL_CATEGORY_KEY = "tunnelCategory"
    const val HAZARDOUS_MATERIALS_KEY = "hazardousMaterials"
    const val ALLOWED_ROUTING_REGIONS_KEY = "allowedRoutingRegions"
    const val MAX_ROUTE_CHOICES = "maxRouteChoices"
  }
}
