/*
 * Tuning values for reroute decisions on route deviation: at least 10 s between reroutes, 3
 * deviation events within a 30 s window, and two distance thresholds in meters.
 */
package com.garvarex.troy.routing.adapter.here.util

object RouteDeviationFlowUtilConstants {
    const val MIN_TIME_BETWEEN_REROUTES_MS = 10_000L // 10 seconds

    /**
     * The time window to count route deviation
     * events in.
     */
    const val EVENT_WINDOW_MS = 30_000L // 30 seconds

    /**
     * The number of deviation events required
     * in [EVENT_WINDOW_MS] to trigger a reroute.
     */
    const val NUM_DEVIATION_EVENTS_REQUIRED = 3

    /**
     * The distance in meters from the current
     * location to the last deviation point
     * before a deviation event is triggered.
     */
    const val DISTANCE_BETWEEN_REROUTE_THRESHOLD_METERS: Double = 15.0

    /**
     * Meters, like the reroute distance threshold above it.
     */
    const val DEVIATION_DISTANCE_THRESHOLD_METERS: Double = 5.0
}
