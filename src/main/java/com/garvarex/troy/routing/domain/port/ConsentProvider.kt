/*
 * Tracks whether the user allows outbound map service requests, both as a plain flag and as a
 * state flow, and can ask the user for consent.
 */
package com.garvarex.troy.routing.domain.port

import com.garvarex.troy.routing.domain.model.UserAllowanceState
import kotlinx.coroutines.flow.StateFlow

interface ConsentProvider {
    /**
     * Use with caution!
     */
    val hasConsent: Boolean
    val state: StateFlow<UserAllowanceState>

    /**
     * Attempts to get consent to make HERE API requests.
     *
     * returns false if the user denies consent.
     */
    suspend fun requestUserConsent(): Boolean
}
