/*
 * Emits a made-up position about once a second through a state flow, starting as soon as the
 * object is built. A coroutine on the default dispatcher loops until its scope is cancelled. Each
 * pass writes a slightly jittered fixed coordinate into the flow. Calling stop cancels that scope,
 * which ends the stream for good.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.Location
import com.garvarex.troy.routing.domain.port.LocationProvider
import com.garvarex.troy.routing.utils.AndroidLogger
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// coverage: ignore(test-harness)
class RepeatingLocationProvider : LocationProvider {
  private val log = AndroidLogger("[TroyRouting][RepeatingLocationProvider]")
  /**
   * Starts null, so collectors see null until the first loop pass writes a value.
   */
  private val _locations = MutableStateFlow<Location?>(null)
  private val scope = CoroutineScope(Dispatchers.Default)

  init {
    log.v("init")
  
    startRepeatingUpdates()
  }


  override val locations: StateFlow<Location?>
    get() = _locations

  // Example coordinates around Minneapolis
  // Minneapolis, MN: latitude ~44.98, longitude ~-93.27
  // Create a repeating timer to send location updates every second
  private fun startRepeatingUpdates() {
    scope.launch {
      while(isActive) {
        log.d("sending a location")
        // Jitter is added only, up to 0.00002 degrees of latitude and 0.0002 of longitude. Each
        // point is drawn afresh around the same base, so positions never drift away over time.
        val location = Location(
          GeoCoordinates(
            44.98095578806741 + (Random.nextFloat() * 0.00002),
            (-93.13540515837258 + (Random.nextFloat() * 0.0002))
          )
        )
        _locations.value = location
        delay(1000) // Wait for 1 second before the next update
      }
    }
  }

  /**
   * A cancelled scope cannot launch again, so a stopped instance never emits again. The flow keeps
   * its last value.
   */
  fun stop() {
    scope.cancel() // Safe cleanup of coroutines
  }
}
