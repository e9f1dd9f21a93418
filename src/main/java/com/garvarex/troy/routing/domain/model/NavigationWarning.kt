/*
 * Describes hazards reported ahead during navigation, each with a distance and the distance type
 * from the navigation SDK.
 */
package com.garvarex.troy.routing.domain.model

import com.here.sdk.navigation.DistanceType
import com.here.sdk.routing.RouteRailwayCrossingType

interface NavigationWarning {
    val distanceToMeters: Double
    val distanceType: DistanceType

    /**
     * Adds how the railway crossing is protected.
     */
    data class RailwayCrossingAlert(
        override val distanceToMeters: Double,
        override val distanceType: DistanceType,
        val crossingProtectionLevel: RouteRailwayCrossingType
    ) : NavigationWarning
}
