/*
 * Bundles a truck's specification, tunnel category and hazardous materials with the shared
 * RouteConfiguration settings, so one value carries every constraint for a truck route; zone
 * categories and polygon areas default to empty lists, and route choices default to one.
 */
package com.garvarex.troy.routing.domain.model

data class TruckRouteConfiguration(
    val specification: TruckSpecification,
    override val maxSpeedMetersPerSecond: Double,
    override val avoidFeatures: List<RoadFeature>,
    override val avoidZoneCategories: List<ZoneCategory> = listOf(),
    val tunnelCategory: TunnelCategory,
    val hazardousMaterials: List<HazardousMaterialType>,
    override val allowedRoutingRegions: List<RoutingRegion>,
    override val avoidPolygonAreas: List<MapRepresentation> = listOf(),
    override val maxRouteChoices: Int = 1,
) : RouteConfiguration
