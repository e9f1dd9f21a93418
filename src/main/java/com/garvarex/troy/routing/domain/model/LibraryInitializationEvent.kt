package com.garvarex.troy.routing.domain.model

/**
 * Represents events that can trigger a state change in the initialization process.
 */
sealed interface LibraryInitializationEvent {
    /**
     * Signals that initialization has started.
     */
    object Starting : LibraryInitializationEvent

    /**
     * Signals that initialization completed successfully.
     */
    object Success : LibraryInitializationEvent

    /**
     * Signals that initialization failed.
     *
     * @property failureReason Description of why initialization failed.
     */
    data class Failure(val failureReason: String) : LibraryInitializationEvent
}
