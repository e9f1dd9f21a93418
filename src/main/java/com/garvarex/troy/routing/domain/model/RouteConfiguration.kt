/*
 * Read-only routing constraints that declare properties only, so each implementation decides how
 * their values are produced.
 */
package com.garvarex.troy.routing.domain.model

sealed interface RouteConfiguration {
    val allowedRoutingRegions: List<RoutingRegion>

    val avoidFeatures: List<RoadFeature>

    val avoidPolygonAreas: List<MapRepresentation>

    val avoidZoneCategories: List<ZoneCategory>

    val maxRouteChoices: Int

    val maxSpeedMetersPerSecond: Double
}
