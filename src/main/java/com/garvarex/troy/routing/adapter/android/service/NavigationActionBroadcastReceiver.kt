/*
 * Handles two broadcast actions: cancelling navigation, and steering simulated location in
 * dev-enabled builds. Each broadcast launches its own coroutine on the library dispatcher, so
 * onReceive returns before that work has finished.
 */
package com.garvarex.troy.routing.adapter.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garvarex.troy.routing.lib.module.LibraryProvider
import com.garvarex.troy.routing.utils.AndroidLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * BroadcastReceiver that cancels navigation or, in dev builds, drives the
 * simulated location from broadcast intents
 */
class NavigationActionBroadcastReceiver : BroadcastReceiver() {

  private val log = AndroidLogger("[TroyRouting][NavigationActionBroadcastReceiver]").also { log ->
    log.v("init")
  }

  override fun onReceive(context: Context, intent: Intent) {
    log.v("onReceive")

    when (intent.action) {
      ACTION_CANCEL_NAVIGATION -> {
        // The simulation is stopped before the route is cancelled; without a simulator, only the
        // route is cancelled.
        CoroutineScope(LibraryProvider.dispatcher + Job()).launch {
          LibraryProvider.getLibrary(context).simulator?.stopRouteSimulation()
          LibraryProvider.getLibrary(context).router.cancelRoute()
        }
      }

      ACTION_LOCATION_UPDATE -> {
        CoroutineScope(LibraryProvider.dispatcher + Job()).launch {
          // Location broadcasts are ignored unless the current configuration allows dev features.
          if (!LibraryProvider.getLibrary(context).configurationManager.value.allowsDev) {
            return@launch
          }

          // A true "cancel" extra ends manual simulation; otherwise the coordinates are applied.
          if (intent.getBooleanExtra("cancel", false)) {
            LibraryProvider.getLibrary(context).simulator?.stopManualSimulation()
          } else {
            // Missing "lat" or "lon" extras default to 0, so an intent without coordinates moves
            // the simulator to 0,0.
            val lat = intent.getFloatExtra("lat", 0f).toDouble()
            val lon = intent.getFloatExtra("lon", 0f).toDouble()
            LibraryProvider.getLibrary(context).simulator?.setLocation(lat, lon)
          }
        }
      }
    }
  }

  /**
   * These action strings must match the intents that are sent for the receiver to respond.
   */
  companion object {
    const val ACTION_CANCEL_NAVIGATION = "com.garvarex.driver.ACTION_CANCEL_NAVIGATION"

    const val ACTION_LOCATION_UPDATE = "com.garvarex.driver.SIM_LOCATION_UPDATE"
  }
}
