/*
 * Declares a read-only contract that bundles a maneuver's exit number, localized name, road name
 * and road shield details; exit number and road shield may be null.
 */
package com.garvarex.troy.routing.domain.model

/**
 * Information for a maneuver.
 *
 * @property exitNumber Exit number for a turn maneuver.
 * @property maneuverName Name of a maneuver in the current language.
 * @property roadName Road name.
 * @property roadShieldInfo Road shield information related to the maneuver.
 */
interface ManeuverInfo {
    val exitNumber: String?
    val maneuverName: String
    val roadName: String
    val roadShieldInfo: RoadShieldInfo?
}
