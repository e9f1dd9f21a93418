/*
 * Pairs a minimum and maximum value with the kind of measure they use.
 */
package com.garvarex.troy.routing.domain.model

data class MapMeasureRange(
    val kind: MapMeasureRangeKind,
    val minimumValue: Double,
    val maximumValue: Double,
)
