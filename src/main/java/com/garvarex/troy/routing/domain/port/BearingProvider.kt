package com.garvarex.troy.routing.domain.port

import kotlinx.coroutines.flow.StateFlow

/**
 * Represents a source that provides bearing information.
 *
 * This is designed to decouple the bearing calculation logic from the source of location data.
 */
interface BearingProvider {
    /**
     * A [StateFlow] that emits the current bearing in degrees.
     */
    val currentBearingDeg: StateFlow<Double>
}
