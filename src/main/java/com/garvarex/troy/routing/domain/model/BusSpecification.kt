/*
 * Holds a bus's gross weight in kilograms and its height, width and length in meters.
 */
package com.garvarex.troy.routing.domain.model

data class BusSpecification(
    val grossWeightKg: Int,
    val heightMeters: Double,
    val widthMeters: Double,
    val lengthMeters: Double
)
