/*
 * Extends a location provider with simulated movement, either along a route or a track given as a
 * string at a speed factor, or fixed at a single point, with pause, resume and a query for whether
 * a simulation is running.
 */
package com.garvarex.troy.routing.domain.port

import com.garvarex.troy.routing.domain.model.NavRoute

/**
 * A location provider with the ability to set and track a simulatable route.
 */
interface SimulatedLocationProvider: LocationProvider {
    fun startRouteSimulation(route: NavRoute, speedFactor: Double )
    fun stopRouteSimulation()
    /**
     * Allow the setting of a simulated location once and then stop the simulation provider.
     */
    fun setLocation(latitude: Double, longitude: Double)
    fun setTrack(trackString: String, speedFactor: Double, startImmediately: Boolean)
    fun stopManualSimulation()
    fun pauseSimulation()
    fun resumeSimulation()
    fun isSimulating(): Boolean
}
