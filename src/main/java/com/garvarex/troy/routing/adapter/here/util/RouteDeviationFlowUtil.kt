/*
 * Filters the stream of HERE route deviation events down to the ones worth rerouting for. Each
 * event first bumps a shared counter, and a timer job clears that counter after 30 quiet seconds.
 * Only the third or later event in a burst goes on to the state, distance, time and location
 * checks. An event that passes all checks is sent downstream and resets the counter. The counter,
 * timer job, last emit time and last emit location live in the channelFlow block, so each
 * collector gets its own copy.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.core.GeoCoordinates
import com.here.sdk.navigation.RouteDeviation
import com.here.sdk.routing.Route
import com.garvarex.troy.routing.adapter.here.types.extDeparturePlace
import com.garvarex.troy.routing.adapter.here.types.extDistanceTo
import com.garvarex.troy.routing.adapter.here.types.extOriginalCoordinates
import com.garvarex.troy.routing.adapter.here.util.RouteDeviationFlowUtilConstants.DEVIATION_DISTANCE_THRESHOLD_METERS
import com.garvarex.troy.routing.adapter.here.util.RouteDeviationFlowUtilConstants.DISTANCE_BETWEEN_REROUTE_THRESHOLD_METERS
import com.garvarex.troy.routing.adapter.here.util.RouteDeviationFlowUtilConstants.EVENT_WINDOW_MS
import com.garvarex.troy.routing.adapter.here.util.RouteDeviationFlowUtilConstants.MIN_TIME_BETWEEN_REROUTES_MS
import com.garvarex.troy.routing.adapter.here.util.RouteDeviationFlowUtilConstants.NUM_DEVIATION_EVENTS_REQUIRED
import com.garvarex.troy.routing.domain.model.NavigationState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch

/**
 * Extension that limits and throttles the re-routing flow from HERE SDK.
 *
 * This function processes route deviation events with the following throttling rules:
 * 1. Skips events when the navigation state doesn't require rerouting (arrival, already rerouting, or routing failure)
 * 2. Requires 3 consecutive events before emitting (prevents noisy rerouting)
 * 3. Ignores default/invalid events (within 5 meters of the last route location)
 * 4. Ensures a minimum of 10 seconds between emissions
 * 5. Tracks the current location to avoid re-emitting for the same position
 *
 * The throttling uses a channel-based approach to maintain a non-blocking interface while
 * still applying the throttling logic.
 *
 * @param getState Function that provides the current navigation state
 * @param getCurrentTimeMs Optional function to get the current time
 * @return A throttled flow of RouteDeviation events
 */
fun Flow<NavigationCallback.RouteDeviation>.rerouterLimiter(
    getState: () -> NavigationState,
    getCurrentTimeMs: () -> Long = { System.currentTimeMillis() }
): Flow<NavigationCallback.RouteDeviation> {
    return channelFlow {
        var count = 0
        var lastEmitTime = 0L
        var lastEmitLocation: GeoCoordinates? = null
        var resetJob: Job? = null

        // Every event is counted, including ones later skipped for state or distance. For example,
        // events arriving 1 s apart give counts 1 and 2, which return early, and the third goes on
        // to the checks.
        collect { deviation ->
            // Reset counter if there's a 30 second gap
            resetJob?.cancel()
            count++
            val currentCount = count
            // The timer is launched in the channelFlow scope, so it runs beside the collector and
            // writes the same count variable. It clears the count only if no later increment has
            // changed it since this event.
            resetJob = launch {
                delay(EVENT_WINDOW_MS)
                if (count == currentCount) {
                    count = 0
                }
            }

            // Wait for at least three updates
            if (count < NUM_DEVIATION_EVENTS_REQUIRED) return@collect

            // Skip for states that don't need a reroute
            if (shouldSkipRerouteForState(getState())) {
                return@collect
            }

            // Skip if deviation is not significant (5 meters or less)
            val distance = findDistanceInMetersForDeviation(deviation.deviation, deviation.currentRoute)
            // A null current route gives a distance of 0.0, so such events are never emitted.
            if (distance <= DEVIATION_DISTANCE_THRESHOLD_METERS) return@collect

            // Skip if too soon (10 seconds) since lastEmitTime
            val now = getCurrentTimeMs()
            // A lastEmitTime of 0 means nothing has been sent yet. For example, after a send at
            // 100_000 ms, an event at 105_000 ms is 5_000 ms later and is dropped.
            if (lastEmitTime > 0 && now - lastEmitTime < MIN_TIME_BETWEEN_REROUTES_MS) return@collect

            // Skip if current location is probably the same as lastEmitLocation (15 meters or less)
            val currentLocation = deviation.deviation.currentLocation.originalLocation.coordinates
            if (lastEmitLocation != null && currentLocation.extDistanceTo(lastEmitLocation!!) <= DISTANCE_BETWEEN_REROUTE_THRESHOLD_METERS)
                return@collect

            // All checks passed, emit the event
            send(deviation)

            // Update tracking state
            lastEmitTime = now
            // From here on, the next send needs three fresh events, at least 10 s and more than 15
            // m away from this location.
            lastEmitLocation = currentLocation
            count = 0  // Reset counter after successful emission
            resetJob?.cancel() // cancel pending reset job
            resetJob = null
        }
    }
}


/**
 * Helper function to compute the distance in meters for a given route deviation.
 *
 * @param deviation The route deviation event
 * @param currentRoute The current route associated with this deviation
 * @return Distance in meters
 */
private fun findDistanceInMetersForDeviation(deviation: RouteDeviation, currentRoute: Route?): Double {
    // Returning 0.0 makes the caller treat the event as not significant.
    if (currentRoute == null) return 0.0

    // The map-matched position is used when the SDK provides one, and the raw GPS position
    // otherwise.
    val currentLocation = deviation.currentLocation.mapMatchedLocation?.coordinates
                        ?: deviation.currentLocation.originalLocation.coordinates

    // The departure place of the route's first section is used only when the deviation has no last
    // location on the route.
    val previousPlace = currentRoute.sections.first()?.extDeparturePlace()
    val previousLocation = previousPlace?.extOriginalCoordinates()

    val lastLocationOnRoute = deviation.lastLocationOnRoute

    val previousLatLon = lastLocationOnRoute?.mapMatchedLocation?.coordinates
        ?: lastLocationOnRoute?.originalLocation?.coordinates

    // Distances are measured to the last on-route location when it exists, then to the route's
    // departure place, and are 0.0 when both are missing.
    return if (previousLatLon != null) {
        currentLocation.extDistanceTo(previousLatLon)
    } else {
        previousLocation?.let { currentLocation.extDistanceTo(it) } ?: 0.0
    }
}

/**
 * Helper function to determine if rerouting should be skipped based on the current navigation state.
 */
private fun shouldSkipRerouteForState(state: NavigationState): Boolean {
    // Any state other than these three allows a reroute, so a new state type is allowed until it
    // is added here.
    return when {
        // Skip during arrival
        state is NavigationState.Arrival -> true

        // Skip during rerouting
        state is NavigationState.Rerouting -> true

        // Skip if routing failed
        state is NavigationState.RoutingFailure -> true

        // Allow in other states
        else -> false
    }
}
