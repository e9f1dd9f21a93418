/*
 * A consent port that never asks anyone: the request always reports true and both the state flow
 * and the flag are fixed at granted.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.domain.model.UserAllowanceState
import com.garvarex.troy.routing.domain.port.ConsentProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class BypassConsentProvider : ConsentProvider {
    override suspend fun requestUserConsent(): Boolean = true
    override val state: StateFlow<UserAllowanceState> = MutableStateFlow(UserAllowanceState.Granted)
    override val hasConsent: Boolean = true
}
