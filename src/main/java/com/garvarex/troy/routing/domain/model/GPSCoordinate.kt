/*
 * Holds a latitude/longitude pair with an optional altitude in meters, and compares coordinates
 * within a fixed tolerance instead of by exact double equality. The log helper prints the values
 * after an optional name, adding the altitude only when it is set.
 */
package com.garvarex.troy.routing.domain.model

import kotlin.math.abs

/**
 * Represents a coordinate on earth
 */
data class GPSCoordinate(
    val latitude: Double,
    val longitude: Double,
    val altitudeMeters: Double? = null
) {
    fun log(name: String = ""): String {
        return if (altitudeMeters != null)
            "$name($latitude, $longitude, $altitudeMeters)"
        else
            "$name($latitude, $longitude)"
    }

    /**
     * Latitude and longitude match when they differ by at most FLOATING_POINT_TOLERANCE, so
     * 10.00005 equals 10.0. Altitudes must either both be null, or both be set and differ by
     * strictly less than the tolerance.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is GPSCoordinate)
            return false

        if (abs(other.latitude - latitude) > FLOATING_POINT_TOLERANCE)
            return false
        if (abs(other.longitude - longitude) > FLOATING_POINT_TOLERANCE)
            return false

        if (altitudeMeters == null)
            return other.altitudeMeters == null

        val otherAltitudeMeters = other.altitudeMeters ?: return false

        return abs(otherAltitudeMeters - altitudeMeters) < FLOATING_POINT_TOLERANCE
    }

    /**
     * Equal coordinates may differ within the tolerance, so only whether an altitude is set goes
     * into the hash.
     */
    override fun hashCode(): Int {
        return if (altitudeMeters == null) 0 else 1
    }

    companion object {
        /**
         * Maximum error allowed when comparing two gps coordinates for equality
         */
        const val FLOATING_POINT_TOLERANCE: Double = 0.0001
    }
}
