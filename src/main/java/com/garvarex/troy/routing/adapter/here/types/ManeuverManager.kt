package com.garvarex.troy.routing.adapter.here.types

import com.here.sdk.routing.Maneuver
import com.here.sdk.routing.Span

/**
 * Represents an interface for managing road maneuvers in a [Route].
 */
interface ManeuverManager {
    /**
     * Retrieves a specific maneuver from the route.
     * @param idx The index of the maneuver to retrieve.
     * @return The maneuver at the specified index.
     */
    fun getManeuver(idx: Int): Maneuver?

    /**
     * Retrieves the span of the route for the given maneuver.
     * @param maneuver The maneuver whose span is to be retrieved.
     */
    fun getSpan(maneuver: Maneuver): Span?

    /**
     * Calculates the distance in meters to the given maneuver.
     * @param maneuver The maneuver to which the distance is to be calculated.
     * @return The distance in meters, or null if it cannot be calculated.
     */
    fun metersToManeuver(maneuver: Maneuver): Int?
}
