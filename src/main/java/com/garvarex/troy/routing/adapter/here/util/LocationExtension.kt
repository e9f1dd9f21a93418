/*
 * Turns a device location into a HERE stopover waypoint for route requests, deriving the minimum
 * course distance and the heading from the current speed. Slow or stopped vehicles get no course
 * distance, and below 1 m/s the bearing is dropped.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.core.Location
import com.here.sdk.routing.Waypoint
import com.here.sdk.routing.WaypointType
import com.here.time.Duration
import com.garvarex.troy.routing.utils.AndroidLogger

private const val MAX_COURSE_DISTANCE_METERS = 500
private const val COURSE_DISTANCE_MULTIPLIER = 20

internal fun Location.asWaypoint(): Waypoint {
    val log = AndroidLogger("[TroyRouting][${Location::class.java.simpleName}]")
    log.v("init")

    val minCourseDistanceInMeters = calculateWaypointMinCourseDistance(speedInMetersPerSecond)
    val bearing = calculateWaypointBearing(speedInMetersPerSecond, bearingInDegrees)

    log.v("LocationExtension.asWaypoint() - m/s: $speedInMetersPerSecond, minCourseDistanceInMeters: $minCourseDistanceInMeters, bearing: $bearing")

    return Waypoint(
        coordinates,
        WaypointType.STOPOVER,
        0,
        bearing,
        coordinates,
        minCourseDistanceInMeters,
        Duration.ofMillis(0),
    )
}

/**
 * Example: 10 m/s gives 200 m, and 30 m/s gives 600, capped at 500. A missing speed or one under 3
 * m/s gives 0.
 */
private fun calculateWaypointMinCourseDistance(speedInMetersPerSecond: Double?): Int =
    when {
        speedInMetersPerSecond == null -> 0
        speedInMetersPerSecond < 3.0 -> 0
        else ->
            (speedInMetersPerSecond * COURSE_DISTANCE_MULTIPLIER)
                .toInt()
                .coerceAtMost(MAX_COURSE_DISTANCE_METERS)
    }

private fun calculateWaypointBearing(
    speedInMetersPerSecond: Double?,
    bearingInDegrees: Double?,
): Double? =
    when {
        speedInMetersPerSecond == null -> bearingInDegrees
        // Below 1 m/s the reported bearing is discarded, but an unknown speed still passes the
        // bearing through.
        speedInMetersPerSecond < 1.0 -> null
        else -> bearingInDegrees
    }
