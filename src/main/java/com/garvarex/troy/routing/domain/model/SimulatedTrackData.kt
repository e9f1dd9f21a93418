/*
 * Parameters for replaying a simulated track: the track as a string, a speed factor, and whether
 * playback starts immediately.
 */
package com.garvarex.troy.routing.domain.model

data class SimulatedTrackData(
    val trackString: String,
    val speedFactor: Double,
    val startImmediately: Boolean,
)
