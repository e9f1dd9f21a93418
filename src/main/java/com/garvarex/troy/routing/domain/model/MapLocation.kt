/*
 * Describes a named map point by its coordinate and location type.
 */
package com.garvarex.troy.routing.domain.model

/**
 * Name, coordinate and locationType must be given; address and distanceMeters default to null.
 */
data class MapLocation(
    /** Display name of the point. */
    val name: String,

    /** The coordinate of the point. */
    val coordinate: GPSCoordinate,

    /** Explicit address of the point. */
    val address: Address? = null,

    /** The type of location being represented. */
    val locationType: LocationType,

    /** Optional distance in meters. */
    val distanceMeters: Int? = null
)
