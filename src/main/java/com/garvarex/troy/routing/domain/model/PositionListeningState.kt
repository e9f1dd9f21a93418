/*
 * Tracks position updates as not started, listening with a location that may be null, or failed
 * with an error message.
 */
package com.garvarex.troy.routing.domain.model

sealed interface PositionListeningState {
    object NotInitialized : PositionListeningState
    data class Listening(val location: GPSCoordinate?) : PositionListeningState
    data class Failed(val error: String) : PositionListeningState
}
