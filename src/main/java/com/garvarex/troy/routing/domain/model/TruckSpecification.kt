/*
 * Holds a truck's axle counts, weights and dimensions; the trailer and payload figures are
 * nullable, so they may stay unset.
 */
package com.garvarex.troy.routing.domain.model

data class TruckSpecification(
    val axleCount: Int,
    val grossWeightKg: Int,
    val heightMeters: Double,
    val widthMeters: Double,
    val lengthMeters: Double,
    val weightPerAxleGroupKg: Int,
    val trailerCount: Int?,
    val trailerAxleCount: Int?,
    val payloadCapacityInKilograms: Int?,
)
