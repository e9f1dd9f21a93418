/*
 * Pairs a car specification with the routing limits that RouteConfiguration requires.
 */
package com.garvarex.troy.routing.domain.model

/**
 * Zone categories and polygon areas default to empty, and maxRouteChoices defaults to 1, so
 * callers must supply only speed, features and regions.
 */
data class CarRouteConfiguration(
    val specification: CarSpecification,
    override val maxSpeedMetersPerSecond: Double,
    override val avoidFeatures: List<RoadFeature>,
    override val avoidZoneCategories: List<ZoneCategory> = emptyList(),
    override val allowedRoutingRegions: List<RoutingRegion>,
    override val avoidPolygonAreas: List<MapRepresentation> = emptyList(),
    override val maxRouteChoices: Int = 1,
) : RouteConfiguration
