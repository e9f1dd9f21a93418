/*
 * Exposes navigation to the UI as one combined state flow, with one-shot events kept apart from
 * that state.
 */
package com.garvarex.troy.routing.domain.port

import com.garvarex.troy.routing.domain.model.NavigationEvent
import com.garvarex.troy.routing.domain.model.NavigationState
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface NavigationSession {
    // UI Events
    /**
     * One-shot events
     */
    val event: SharedFlow<NavigationEvent>

    // Combined state of everything relevant to this component.
    val state: StateFlow<NavigationState>
}
