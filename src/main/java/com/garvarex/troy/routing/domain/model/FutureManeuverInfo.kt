/*
 * Maneuver data for an upcoming step; exitNumber and roadShieldInfo may be null, location may not.
 */
package com.garvarex.troy.routing.domain.model

data class FutureManeuverInfo(
    override val maneuverName: String,
    override val roadName: String,
    override val exitNumber: String?,
    override val roadShieldInfo: RoadShieldInfo?,
    override val location: GPSCoordinate,
) : ManeuverInfo, WithLocation
