package com.garvarex.troy.routing.domain.model

/**
 * Represents the physical and operational specifications required for route calculation.
 */
data class CarSpecification(
    val axleCount: Int,
    val grossWeightKg: Int,
    val heightMeters: Double,
    val widthMeters: Double,
    val lengthMeters: Double,
    val trailerCount: Int?,
    val trailerAxleCount: Int?,
    val payloadCapacityInKilograms: Int?
)
