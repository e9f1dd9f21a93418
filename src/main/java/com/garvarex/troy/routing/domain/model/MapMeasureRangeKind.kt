/*
 * Names the measure a MapMeasureRange uses: meters, zoom level or scale.
 */
package com.garvarex.troy.routing.domain.model

enum class MapMeasureRangeKind {
    DISTANCE_IN_METERS,
    ZOOM_LEVEL,
    SCALE,
}
