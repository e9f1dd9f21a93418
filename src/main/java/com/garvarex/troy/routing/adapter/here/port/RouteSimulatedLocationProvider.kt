/*
 * Feeds simulated positions into a state flow from two sources: a HERE SDK location simulator
 * driven by a route or a GPX track, or coordinates set by hand one at a time. Simulator output
 * returns through onLocationUpdated because this object registers itself as the simulator's
 * listener before starting it. A GPX track can be prepared without starting; a later
 * startRouteSimulation then starts that prepared simulator instead of building one from its route.
 * Setting a location by hand stops any simulator and derives bearing and speed from the previously
 * emitted location.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.Location
import com.here.sdk.core.LocationListener
import com.here.sdk.navigation.GPXDocument
import com.here.sdk.navigation.GPXOptions
import com.here.sdk.navigation.GPXTrack
import com.here.sdk.navigation.LocationSimulator
import com.here.sdk.navigation.LocationSimulatorOptions
import com.here.time.Duration
import com.garvarex.troy.routing.domain.model.NavRoute
import com.garvarex.troy.routing.domain.port.SimulatedLocationProvider
import com.garvarex.troy.routing.utils.AndroidLogger
import java.util.Date
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// coverage: ignore(test-harness)
class RouteSimulatedLocationProvider(initialLocation: Location? = null): LocationListener, SimulatedLocationProvider {
  private val log = AndroidLogger("[TroyRouting][RouteSimulatedLocationProvider]")
  private val _locations = MutableStateFlow<Location?>(initialLocation)
  override val locations: StateFlow<Location?> = _locations
  private var currentSimulation: LocationSimulator? = null
  private var isCurrentSimulationPending = false //prefetched yet not started
  /**
   * Set by setLocation and cleared only by stopManualSimulation; stopping a route does not clear
   * it.
   */
  private var manuallySimulating = false

  init {
    log.v("init")
  }

  override fun onLocationUpdated(location: Location) {
    _locations.value = location
  }

  override fun isSimulating(): Boolean {
    return currentSimulation != null || manuallySimulating
  }

  override fun startRouteSimulation(route: NavRoute, speedFactor: Double) {
    log.v("startSimulateRoute for $route")
    //only create a new simulation if there isn't already a pending one
    if (currentSimulation == null || !isCurrentSimulationPending) {
      currentSimulation?.stop()
      currentSimulation = createLocationSimulator(route, speedFactor)
    }
    // When a track was pending, the route and speedFactor passed here are ignored, and the
    // prepared track runs at the speed given to setTrack.
    isCurrentSimulationPending = false //if it was pending before, it is no longer
    // Registering before start means every update from the start onward lands in the flow.
    currentSimulation?.listener = this
    currentSimulation?.start()
  }

  override fun stopRouteSimulation() {
    log.v("stopSimulate")
    currentSimulation?.stop()
    // Dropping the reference makes isSimulating false unless manual mode is on, and makes the next
    // start build a fresh simulator.
    currentSimulation = null
  }

  override fun stopManualSimulation() {
    manuallySimulating = false
  }

  override fun pauseSimulation() {
    currentSimulation?.pause()
  }

  override fun resumeSimulation() {
    currentSimulation?.resume()
  }

  override fun setLocation(latitude: Double, longitude: Double) {
    // Stopping first keeps simulator updates from overwriting the manual position.
    stopRouteSimulation()
    manuallySimulating = true
    val location = Location(GeoCoordinates(latitude, longitude))
    location.time = Date()
    // Bearing and speed need a previous location, so on the first call, while the flow is still
    // null, they stay unset.
    locations.value?.let { prevLocation ->
      location.bearingInDegrees = calculateBearing(prevLocation.coordinates, location.coordinates)
      val distanceInMeters = calculateDistance(prevLocation.coordinates, location.coordinates)
      // A missing timestamp counts as zero, so a previous location without time gives a huge
      // interval and a tiny positive speed.
      val timeInMillis = (location.time?.toInstant()?.toEpochMilli() ?: 0L) -
              (prevLocation.time?.toInstant()?.toEpochMilli() ?: 0L)
      // Skips zero or negative intervals, such as two calls in the same millisecond, which would
      // divide by zero.
      if (timeInMillis > 0) {
        // For example, 10 m over 2000 ms gives 10 / 2000 * 1000 = 5 m/s.
        val speedInMetersPerSecond = distanceInMeters / timeInMillis * 1000
        location.speedInMetersPerSecond = speedInMetersPerSecond
      }
    }
    location.verticalAccuracyInMeters = 1.0 // Example value
    location.horizontalAccuracyInMeters = 1.0 // Example value
    onLocationUpdated(location)
  }

  // Function to calculate bearing between two GeoCoordinates
  private fun calculateBearing(coord1: GeoCoordinates, coord2: GeoCoordinates): Double {
    val lat1 = Math.toRadians(coord1.latitude)
    val lon1 = Math.toRadians(coord1.longitude)
    val lat2 = Math.toRadians(coord2.latitude)
    val lon2 = Math.toRadians(coord2.longitude)

    val deltaLon = lon2 - lon1
    // Initial great-circle bearing from coord1 toward coord2, measured clockwise from north.
    val y = sin(deltaLon) * cos(lat2)
    val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(deltaLon)
    val bearing = atan2(y, x)

    // atan2 yields -180 to 180 degrees; adding 360 and taking the remainder maps this to 0 to 360,
    // so -90 becomes 270.
    return (Math.toDegrees(bearing) + 360) % 360
  }

  // Function to calculate distance between two GeoCoordinates in meters
  private fun calculateDistance(coord1: GeoCoordinates, coord2: GeoCoordinates): Double {
    val R = 6371e3 // Earth's radius in meters
    val lat1 = Math.toRadians(coord1.latitude)
    val lon1 = Math.toRadians(coord1.longitude)
    val lat2 = Math.toRadians(coord2.latitude)
    val lon2 = Math.toRadians(coord2.longitude)

    val dLat = lat2 - lat1
    val dLon = lon2 - lon1

    // Haversine formula: c is the central angle in radians, and times the mean Earth radius it
    // gives metres. For example, 0.001 degrees of latitude comes to about 111 m.
    val a = sin(dLat / 2).pow(2) + cos(lat1) * cos(lat2) * sin(dLon / 2).pow(2)
    val c = 2 * atan2(sqrt(a), sqrt(1 - a))

    return R * c
  }

  override fun setTrack(trackString: String, speedFactor: Double, startImmediately: Boolean) {
    log.v("setTrack")
    // Any earlier simulator stops here, whether or not the new track starts right away.
    stopRouteSimulation()
    try {
      val gpxDocument = GPXDocument.fromString(trackString, GPXOptions())
      // first() throws on an empty track list, and the catch below logs that.
      val track = gpxDocument.tracks.first()
      if (track == null) {
        log.e("no track found in GPXDocument")
        return
      }
      currentSimulation = createLocationSimulator(track, speedFactor)
      if (startImmediately) {
        isCurrentSimulationPending = false //if it was pending before, it is no longer
        currentSimulation?.listener = this
        currentSimulation?.start()
      } else {
        // Left pending for the next startRouteSimulation, which starts this simulator rather than
        // building one from its route.
        isCurrentSimulationPending = true
      }

      //set status to first location
      track.locations.firstOrNull()?.let {
        onLocationUpdated(it)
      }

    } catch (e: Exception) {
      // Failures are only logged; any earlier simulator has already stopped.
      log.e("Failed to set up GPX track from trackString: ${e.message}")
    }
  }

  private fun createLocationSimulator(route: NavRoute, speedFactor: Double): LocationSimulator {
    return LocationSimulator(route.hereRoute, simulatorOptions(speedFactor))
  }

  private fun createLocationSimulator(track: GPXTrack, speedFactor: Double): LocationSimulator {
    return LocationSimulator(track, simulatorOptions(speedFactor))
  }

  private fun simulatorOptions(speedFactor: Double): LocationSimulatorOptions {
    val simulatorOptions = LocationSimulatorOptions()
    simulatorOptions.speedFactor = speedFactor
    // Updates are requested every 500 ms.
    simulatorOptions.notificationInterval =
      Duration.ofMillis(500);
    return simulatorOptions

  }
}
