/*
 * Carries the next maneuver, its remaining distance in whole meters and time in minutes, and an
 * exit number or road shield that may be absent.
 */
package com.garvarex.troy.routing.domain.model

data class NextManeuverInfo(
    override val maneuverName: String,
    override val roadName: String,
    override val distanceToMeters: Int,
    override val timeToMin: Long,
    override val exitNumber: String?,
    override val roadShieldInfo: RoadShieldInfo?
) : ManeuverInfo, WithEta, WithDistance
