/*
 * Publishes the device's position as a HERE SDK location on a StateFlow, fed by the Google Play
 * fused location client. The constructor obtains the client and converter, then immediately starts
 * listening, so updates begin as soon as the object exists. The cached last fix is pushed first,
 * and the class then receives continuous updates through its own LocationCallback override. Every
 * reading, including a null one, goes through sendLocation, which converts it and replaces the
 * flow's current value.
 */
package com.garvarex.troy.routing.adapter.android.port

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.here.sdk.core.Location as HERELocation
import com.garvarex.troy.routing.adapter.android.converter.LocationConverter
import com.garvarex.troy.routing.domain.port.LocationProvider
import com.garvarex.troy.routing.utils.AndroidLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class FusedLocationProvider(
  private val context: Context,
) : LocationCallback(), LocationProvider {

  private val log = AndroidLogger("[TroyRouting][FusedLocationProvider]").also { log ->
    log.v("init")
  }

  private val fusedLocationProviderClient: FusedLocationProviderClient
  private val converter: LocationConverter

  private val _locations = MutableStateFlow<HERELocation?>(null)
  override val locations: StateFlow<HERELocation?> = _locations

  private var listeningForLocations = false

  init {
    this.fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    this.converter = LocationConverter()

    startListeningForLocations()
  }

  /**
   * lastLocation is the newest fix in the batch and may be null; a null result clears the
   * published location.
   */
  override fun onLocationResult(locationResult: LocationResult) {
    log.v("received location results")
    sendLocation(locationResult.lastLocation)
  }

  override fun startListeningForLocations() {
    if (listeningForLocations) {
      return
    }

    // Only ACCESS_FINE_LOCATION is checked; without it nothing is registered and the flag stays
    // false, so a later call tries again.
    if (ActivityCompat.checkSelfPermission(
        context, Manifest.permission.ACCESS_FINE_LOCATION
      ) == PackageManager.PERMISSION_GRANTED
    ) {
      log.v("Have location permissions, requesting location updates")

      // The cached fix is a one-shot value that may arrive before or after the first live update;
      // whichever lands last becomes current.
      val lastLocation = fusedLocationProviderClient.lastLocation
      lastLocation.addOnSuccessListener { location -> sendLocation(location) }

      val locationRequest =
        LocationRequest.create().apply {
          priority = LocationRequest.PRIORITY_HIGH_ACCURACY
          // Zero for both intervals asks for updates as often as the provider can deliver them.
          interval = 0
          fastestInterval = 0
        }

      // Callbacks run on the main looper, so onLocationResult always executes on the main thread.
      fusedLocationProviderClient.requestLocationUpdates(
        locationRequest, this, Looper.getMainLooper()
      )

      listeningForLocations = true
    } else {
      log.e("Did not have location permissions")
    }
  }

  private fun stopListeningForLocations() {
    listeningForLocations = false
    // Unregisters this callback; clearing the flag first lets a later start request updates again.
    fusedLocationProviderClient.removeLocationUpdates(this)
  }

  private fun sendLocation(location: Location?) {
    // StateFlow ignores a value equal to the current one, so repeated identical fixes emit
    // nothing.
    _locations.value = location?.let { converter.convertInbound(it) }
  }
}
