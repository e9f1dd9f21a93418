/*
 * Adapts the HERE location engine to the domain's location port, exposing the latest fix as a
 * state flow. Construction starts the engine straight away with this object as its listener, and
 * each update callback replaces the flow's value. startTracking and stopTracking only restart or
 * halt the engine, so collectors keep the last value after a stop. Initialization failures are
 * logged and rethrown, so the object is never built around a missing engine.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.core.Location
import com.here.sdk.core.LocationListener
import com.here.sdk.location.LocationAccuracy
import com.here.sdk.location.LocationEngine
import com.garvarex.troy.routing.adapter.here.util.log
import com.garvarex.troy.routing.domain.port.LocationProvider
import com.garvarex.troy.routing.utils.AndroidLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A [LocationProvider] implementation that utilizes [LocationEngine].
 *
 */
internal class DeviceLocationProvider : LocationProvider, LocationListener {
    private val log = AndroidLogger("[TroyRouting][DeviceLocationProvider]").apply {
        v("init")
    }

    // The HERE SDK facilitates access to location estimates based on Androids location provider.
    private val locationEngine = try {
        // The listener is added before start so that fixes delivered once the engine runs reach
        // onLocationUpdated.
        LocationEngine().apply {
            addLocationListener(this@DeviceLocationProvider)
            start(LocationAccuracy.BEST_AVAILABLE)
        }
    } catch (e: Throwable) {
        log.e("LocationEngine initialization failure $e")
        // Rethrowing makes the constructor fail rather than leave the provider without an engine.
        throw e
    }

    override fun onLocationUpdated(location: Location) {
        with(location) {
            log.v("onLocationUpdate ${coordinates.log(name = "location")}")
        }
        // A state flow keeps only the newest fix, so a collector that lags sees the latest
        // location and can miss the ones in between.
        _locations.value = location
    }

    /**
     * Seeded with the engine's last known location, which may be null, so collectors get a value
     * before the first callback.
     */
    private val _locations = MutableStateFlow(locationEngine.lastKnownLocation)
    override val locations: StateFlow<Location?> = _locations

    fun startTracking() {
        log.v("startTracking")
        locationEngine.start(LocationAccuracy.BEST_AVAILABLE)
    }

    fun stopTracking() {
        log.v("stopTracking")
        locationEngine.stop()
    }

}
