package com.garvarex.troy.routing.domain.model

/**
 * Represents the current state of library initialization.
 */
sealed interface LibraryInitializationState {
    /**
     * Initial state before any initialization attempt.
     */
    object NotInitialized : LibraryInitializationState

    /**
     * Initialization has been attempted but failed.
     *
     * @property error Description of the initialization failure.
     */
    data class Failed(val error: String) : LibraryInitializationState

    /**
     * Library has been successfully initialized and is ready for use.
     */
    object Initialized : LibraryInitializationState
}
