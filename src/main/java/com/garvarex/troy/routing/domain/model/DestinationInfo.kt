/*
 * Remaining distance in meters, plus remaining and delay times in whole minutes.
 */
package com.garvarex.troy.routing.domain.model

data class DestinationInfo(
    val distanceToMeters: Int,
    val timeToMin: Long,
    val remainingDelayTimeMin: Long,
)
