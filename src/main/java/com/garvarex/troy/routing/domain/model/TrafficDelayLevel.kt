/*
 * Maps a traffic jam factor to one of four delay levels using fixed thresholds.
 */
package com.garvarex.troy.routing.domain.model

enum class TrafficDelayLevel {
    None,
    Moderate,
    Severe,
    Blocked;

    companion object {
        fun fromTrafficJamFactor(trafficJamFactor: Double): TrafficDelayLevel {
            return when {
                // Only a jam factor of exactly 10 counts as a blocked road.
                trafficJamFactor == 10.0 -> Blocked
                // Factors of 8 or more land here, including any above 10, since only exactly 10.0
                // is Blocked.
                trafficJamFactor >= 8.0 -> Severe
                trafficJamFactor >= 4.0 -> Moderate
                else -> None
            }
        }
    }
}
