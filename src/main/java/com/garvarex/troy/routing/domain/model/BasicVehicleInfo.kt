package com.garvarex.troy.routing.domain.model

/**
 * Domain model representing basic vehicle specifications for routing purposes.
 *
 * @property vehicleType The type of vehicle (e.g., truck, car, bus)
 * @property heightMeters Vehicle height in meters
 * @property widthMeters Vehicle width in meters
 * @property lengthMeters Vehicle length in meters
 * @property weightKg Total vehicle weight in kilograms
 * @property axleCount The total number of axles on the vehicle
 * @property weightPerAxleGroupKg Weight per axle group in kilograms
 */
data class BasicVehicleInfo(
    val vehicleType: VehicleType,
    val heightMeters: Double,
    val widthMeters: Double,
    val lengthMeters: Double,
    val weightKg: Double,
    val axleCount: Int,
    val weightPerAxleGroupKg: Double,
)
