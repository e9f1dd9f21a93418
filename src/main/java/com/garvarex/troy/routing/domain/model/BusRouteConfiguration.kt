package com.garvarex.troy.routing.domain.model

/**
 * Route configuration for bus routing with bus-specific constraints.
 */
data class BusRouteConfiguration(
    val specification: BusSpecification,
    override val maxSpeedMetersPerSecond: Double,
    override val avoidFeatures: List<RoadFeature>,
    override val avoidZoneCategories: List<ZoneCategory> = emptyList(),
    override val allowedRoutingRegions: List<RoutingRegion>,
    override val avoidPolygonAreas: List<MapRepresentation> = emptyList(),

    /** Number of alternative route options to calculate (default: 1). */
    override val maxRouteChoices: Int = 1,
) : RouteConfiguration
