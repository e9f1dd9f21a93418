/*
 * Reports map setup as loading, success, or failure with a reason.
 */
package com.garvarex.troy.routing.domain.model

/**
 * Used to communicate the current initialization state of a map.
 */
sealed interface MapInitializationState {
    object Loading : MapInitializationState
    object Success : MapInitializationState
    /**
     * Failure is the only state that carries data, its reason text.
     */
    data class Failure(val reason: String) : MapInitializationState
}
