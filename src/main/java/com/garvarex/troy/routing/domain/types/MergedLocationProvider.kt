/*
 * Combines a device location provider and a simulated one into a single location stream. While the
 * simulator reports that it is simulating, only simulated fixes are forwarded; otherwise only
 * device fixes are. Two collectors, launched at construction in this object's own scope, decide on
 * each emission which source wins. Simulation controls go to the simulated provider and listening
 * goes to the device provider, so the merged flow follows the switch without further calls.
 */
package com.garvarex.troy.routing.domain.types

import com.here.sdk.core.Location
import com.garvarex.troy.routing.domain.model.NavRoute
import com.garvarex.troy.routing.domain.port.LocationProvider
import com.garvarex.troy.routing.domain.port.SimulatedLocationProvider
import com.garvarex.troy.routing.utils.AndroidLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MergedLocationProvider(
    private val deviceLocationProvider: LocationProvider,
    private val simulatedLocationProvider: SimulatedLocationProvider,
    parent: CoroutineContext,
) : SimulatedLocationProvider, CoroutineScope {
    private val log = AndroidLogger("[TroyRouting][MergedLocationProvider]")

    init {
        log.v("init")
    }

    /**
     * Keeps the parent's dispatcher and other elements but replaces its Job with a new one, so
     * cancelling this scope's job stops both forwarding collectors. It must be declared before the
     * init block below, because properties and init blocks run in source order and launchIn needs
     * this context.
     */
    override val coroutineContext = parent + Job()

    /**
     * Seeded with the device's current fix, so locations has a value before either collector runs.
     */
    private val _locations = MutableStateFlow(deviceLocationProvider.locations.value)
    override val locations: StateFlow<Location?>
        get() = _locations

    /**
     * When simulation starts, the simulator's already collected value was dropped, so the merged
     * flow keeps the device fix until the simulator emits a new one. Likewise, after simulation
     * stops it keeps the last simulated fix until the device emits again.
     */
    init {
        // Forward only device-emissions if simulation isn't happening.
        deviceLocationProvider.locations
            .onEach { location ->
                // If we're not simulating, allow device locations to flow.
                if (!isSimulating()) {
                    _locations.value = location
                }
            }.launchIn(this)

        // Forward only simulated locations if it's active.
        simulatedLocationProvider.locations
            .onEach { simulatedData ->
                if (isSimulating()) {
                    _locations.value = simulatedData
                }
            }
            .launchIn(this)
    }

    override fun isSimulating(): Boolean = simulatedLocationProvider.isSimulating()

    override fun startRouteSimulation(route: NavRoute, speedFactor: Double) {
        simulatedLocationProvider.startRouteSimulation(route, speedFactor)
    }

    override fun stopRouteSimulation() {
        simulatedLocationProvider.stopRouteSimulation()
    }

    override fun setLocation(latitude: Double, longitude: Double) {
        simulatedLocationProvider.setLocation(latitude, longitude)
    }

    override fun setTrack(trackString: String, speedFactor: Double, startImmediately: Boolean) {
        simulatedLocationProvider.setTrack(trackString, speedFactor, startImmediately)
    }

    override fun stopManualSimulation() {
        simulatedLocationProvider.stopManualSimulation()
    }

    override fun pauseSimulation() {
        simulatedLocationProvider.pauseSimulation()
    }

    override fun resumeSimulation() {
        simulatedLocationProvider.resumeSimulation()
    }

    override fun startListeningForLocations() {
        deviceLocationProvider.startListeningForLocations()
    }
}
