/*
 * Current speed and effective speed limit, both in meters per second; either may be null, which is
 * the default.
 */
package com.garvarex.troy.routing.domain.model

data class SpeedInfo(
    val currentSpeedMetersPerSecond: Double? = null,
    val effectiveSpeedLimitMetersPerSecond: Double? = null,
)
