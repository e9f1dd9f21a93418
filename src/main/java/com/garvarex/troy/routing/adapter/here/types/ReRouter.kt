package com.garvarex.troy.routing.adapter.here.types

/**
 * Provides a way to trigger the re-route action from a different component instance.
 */
interface ReRouter {
    /**
     * Initiates the re-routing process.
     */
    fun triggerReRoute()
}
