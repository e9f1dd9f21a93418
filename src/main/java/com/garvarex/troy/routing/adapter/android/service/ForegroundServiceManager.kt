/*
 * Starts the navigation foreground service whenever the navigation state changes to a kind that
 * should show a notification. Its own scope combines the parent context with a new Job, and the
 * collection is launched from the constructor. The service is only ever started here and never
 * stopped.
 */
package com.garvarex.troy.routing.adapter.android.service

import android.content.Context
import android.content.Intent
import com.garvarex.troy.routing.adapter.android.util.shouldDisplayForegroundNotification
import com.garvarex.troy.routing.domain.model.NavigationState
import com.garvarex.troy.routing.utils.AndroidLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class ForegroundServiceManager(
  context: Context,
  navigationState: Flow<NavigationState>,
  parent: CoroutineContext
) : CoroutineScope {

  private val log =
    AndroidLogger("[TroyRouting][ForegroundServiceManager]").also { log ->
      log.v("init")
    }

  override val coroutineContext: CoroutineContext = parent + Job()

  /**
   * Because states are compared by class, updates that keep the same state type but change its
   * data do not restart the service.
   */
  init {
    // Only react when the kind of navigation state changes
    navigationState
        .distinctUntilChangedBy { it::class }
        .onEach { state ->
          if (state.shouldDisplayForegroundNotification()) {
            log.v("Starting service: $state")
            // Start failures are caught and logged, so the collection keeps running and later
            // state changes can try again.
            try {
              val startIntent = Intent(context, NavigationDirectionForegroundService::class.java)
              context.startForegroundService(startIntent)
            } catch (ex: Exception) {
              log.e("Failed to start foreground service: $ex")
            }
          }
        }
        .launchIn(this)
  }
}
