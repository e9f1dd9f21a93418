/*
 * Publishes the latest location as a state flow; starting listening does nothing unless an
 * implementation overrides it.
 */
package com.garvarex.troy.routing.domain.port

import com.here.sdk.core.Location
import kotlinx.coroutines.flow.StateFlow

interface LocationProvider {
    /**
     * Emits the latest location.
     */
    val locations: StateFlow<Location?>
    fun startListeningForLocations() { }
}
