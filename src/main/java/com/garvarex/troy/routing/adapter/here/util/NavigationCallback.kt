/*
 * Defines the events a navigation session can report as one sealed type, each subtype carrying its
 * event's data. Consumers can match exhaustively on the subtypes, and data-class equality lets
 * repeated identical events compare equal.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.navigation.DimensionRestrictionType
import com.here.sdk.navigation.DistanceType
import com.here.sdk.navigation.Lane
import com.here.sdk.navigation.NavigableLocation
import com.here.sdk.routing.Route
import com.here.sdk.routing.RouteRailwayCrossingType
import java.util.UUID

sealed interface NavigationCallback {
    /**
     * The default identifier is a fresh random UUID, so two default-built arrivals compare unequal
     * and each one still counts as a new event.
     */
    data class DestinationReached(
        val identifier: String = UUID.randomUUID().toString()
    ) : NavigationCallback

    data class EventText(
        val text: String
    ) : NavigationCallback

    data class ManeuverViewLaneAssist(
        val lanesForNextManeuver: List<Lane>,
        val lanesForNextNextManeuver: List<Lane>
    ) : NavigationCallback

    data class NavigableLocationUpdated(
        val navigableLocation: NavigableLocation
    ) : NavigationCallback

    data class RailwayCrossingWarning(
        val distanceToMeters: Double,
        val protectionLevel: RouteRailwayCrossingType,
        val distanceType: DistanceType
    ) : NavigationCallback

    data class RouteDeviation(
        val deviation: com.here.sdk.navigation.RouteDeviation,
        val currentRoute: Route?
    ) : NavigationCallback

    data class RouteProgress(
        val progress: com.here.sdk.navigation.RouteProgress
    ) : NavigationCallback

    /**
     * Null means no effective speed limit is known at the current position.
     */
    data class SpeedLimitUpdated(
        val effectiveSpeedLimitMetersPerSecond: Double?
    ) : NavigationCallback

    /**
     * The restricted dimension's value is carried in whole centimeters, separately from the
     * distance to it in meters.
     */
    data class TruckRestrictionWarning(
        val distanceToMeters: Double,
        val restrictionType: DimensionRestrictionType,
        val valueInCentimeters: Int,
        val distanceType: DistanceType
    ) : NavigationCallback
}
