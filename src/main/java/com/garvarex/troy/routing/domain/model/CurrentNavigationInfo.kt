/*
 * Bundles one navigation snapshot; currentPosition is nullable, so readers must handle a missing
 * position fix.
 */
package com.garvarex.troy.routing.domain.model

data class CurrentNavigationInfo(
    val maneuverIndex: Int,
    val destinationInfo: DestinationInfo,
    val nextManeuverInfo: NextManeuverInfo,
    val nextManeuverViewLaneAssistInfo: List<LaneAssistInfo>,
    val currentPosition: GPSCoordinate?,
    val speedInfo: SpeedInfo,
)
