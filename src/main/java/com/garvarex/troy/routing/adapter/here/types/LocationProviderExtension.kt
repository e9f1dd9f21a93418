/*
 * Bridges the provider's coroutine flow of locations to the HERE SDK's callback listener, so SDK
 * components that expect a LocationListener can receive it.
 */
package com.garvarex.troy.routing.adapter.here.types

import com.here.sdk.core.LocationListener
import com.garvarex.troy.routing.domain.port.LocationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Attaches a [LocationListener] so that it will be called whenever the [LocationProvider]
 * has a new [Location] available.
 *
 * @param [listener] the [LocationListener] receiving updates
 * @param [scope] the [CoroutineScope] in which the listener is run (used to launch the subscription)
 *
 * @return a cancellable [Job] representing the running subscription.
 */
fun LocationProvider.launchListener(
    listener: LocationListener,
    scope: CoroutineScope
) = locations.onEach { location ->
    if (location != null) {
        // Null emissions are skipped, so the listener only receives non-null locations. Updates
        // stop when the returned Job or the scope is cancelled.
        listener.onLocationUpdated(location)
    }
}.launchIn(scope)
