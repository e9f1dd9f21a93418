/*
 * Describes one map item: its id, source representation, drawing order, visibility ranges, and
 * route avoidance and collision settings.
 */
package com.garvarex.troy.routing.domain.model

/**
 * Only id and representation are required; every nullable flag and range defaults to null, so an
 * unset value stays distinguishable from an explicit false.
 */
data class MapItem(
    /** The assigned map item id. */
    val id: String,

    /** The `MapRepresentation` object defining the source of the map item. */
    val representation: MapRepresentation,

    /** The map item z-index. */
    val drawOrder: Int? = null,

    /** The ranges in which the item is visible. */
    val visibilityRanges: List<MapMeasureRange>? = null,

    /** Whether the map item is drawn. */
    val visible: Boolean? = null,

    /** Whether routes should avoid this map item. */
    val avoidOnRoute: Boolean? = null,

    /** Whether collisions between the route and the given map item should be calculated. */
    val calculateRouteCollisions: Boolean? = null,

    /** Whether to warn when the map item collides with the route. */
    val warnOnRouteCollision: Boolean? = null
)
