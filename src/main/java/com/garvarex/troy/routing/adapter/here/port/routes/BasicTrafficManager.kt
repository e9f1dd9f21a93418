/*
 * Refreshes live traffic data for the active navigation route, at most once per configured
 * interval. The default interval is five minutes. refreshTraffic checks the time since the last
 * refresh, asks the route engine for traffic from the traveled position, and emits a success or
 * failure TrafficRefresh event. It then writes the new traffic into the route with a single
 * compare-and-set on the shared state. setRefreshed resets the timer from outside.
 */
package com.garvarex.troy.routing.adapter.here.port.routes

import com.here.sdk.routing.TrafficOnRoute
import com.garvarex.troy.routing.adapter.here.types.TrafficManager
import com.garvarex.troy.routing.adapter.here.util.RouteEngine
import com.garvarex.troy.routing.domain.model.NavRoute
import com.garvarex.troy.routing.domain.model.RouteEvent
import com.garvarex.troy.routing.domain.model.RouteState
import com.garvarex.troy.routing.domain.port.ConfigurationManager
import com.garvarex.troy.routing.domain.types.MutableRouteManager
import com.garvarex.troy.routing.utils.AndroidLogger
import kotlin.time.Duration.Companion.minutes
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class BasicTrafficManager(
    private val routeManager: MutableRouteManager,
    private val routeEngine: RouteEngine,
    private val config: ConfigurationManager
) : TrafficManager {

    private val log = AndroidLogger("[TroyRouting][BasicTrafficManager]")

    init {
        log.v("init")
    }

    /**
     * Set at construction, so the first refresh can run only after a full interval has passed.
     */
    private var trafficLastRefreshed = System.currentTimeMillis()

    override fun setRefreshed() {
        trafficLastRefreshed = System.currentTimeMillis()
    }

    /**
     * The callback gives the new traffic. If it returns null, the route keeps its existing
     * override. States other than RoutingNav pass through unchanged.
     */
    private fun updateTraffic(update: (NavRoute) -> TrafficOnRoute?) {
        val cachedState = routeManager.routeManagerState.value
        val nextRoute = when (val route = cachedState.currentRoute) {
            is RouteState.RoutingNav -> {
                val nextTraffic = update(route.route) ?: route.route.hereTrafficOverride

                route.copy(
                    route = route.route.copy(
                        hereTrafficOverride = nextTraffic
                    )
                )
            }
            else -> cachedState.currentRoute
        }

        // single compare-and-set attempt; the result is only logged
        val updated = routeManager.routeManagerState.compareAndSet(cachedState, cachedState.copy(currentRoute = nextRoute))
        log.v("updatedTraffic did updated $updated")
    }


    override suspend fun refreshTraffic(
        lastTraveledSectionIndex: Int,
        traveledDistanceOnLastSectionInMeters: Int
    ) {
        log.v("refreshTraffic $lastTraveledSectionIndex $traveledDistanceOnLastSectionInMeters")
        val now = System.currentTimeMillis()
        // Elapsed time since the last refresh, converted from milliseconds to a Duration so it can
        // be compared with the interval.
        val timeSinceLastRefresh = (now - trafficLastRefreshed).toDuration(DurationUnit.MILLISECONDS)

        val configuredTrafficRefreshInterval = config.value.routerConfig.trafficRefreshInterval
        // only allow refreshes if it's time to retrigger it
        if (timeSinceLastRefresh < configuredTrafficRefreshInterval ?: TRAFFIC_REFRESH_CADENCE) return

        log.v("running traffic refresh")
        // The timestamp is updated before the calculation, so a failed refresh also waits a full
        // interval before the next try.
        trafficLastRefreshed = now

        val cachedState = routeManager.routeManagerState.value
        val nextRoute = when (val route = cachedState.currentRoute) {
            is RouteState.RoutingNav -> {
                // A thrown calculation or a null result falls back to the route's current traffic
                // override. The success event is emitted only after calculateTraffic returns.
                val nextTraffic = try {
                    routeEngine.calculateTraffic(
                        route.route.hereRoute,
                        lastTraveledSectionIndex,
                        traveledDistanceOnLastSectionInMeters
                    ).also {
                        routeManager.routeEvents.emit(RouteEvent.TrafficRefresh(route.route.navRouteUuid, true))
                    }
                } catch (e: Throwable) {
                    log.e( "Failed to calculate traffic due to $e")
                    // A failure event uses "No message" when the exception has no message.
                    routeManager.routeEvents.emit(RouteEvent.TrafficRefresh(route.route.navRouteUuid, false, e.message ?: "No message"))

                    null
                } ?: route.route.hereTrafficOverride

                route.copy(
                    route = route.route.copy(
                        hereTrafficOverride = nextTraffic
                    )
                )

            }

            else -> cachedState.currentRoute
        }
        // The traffic calculation suspends, so the state may have changed since it was read. In
        // that case this single attempt fails and the new traffic is discarded.
        val updated = routeManager.routeManagerState.compareAndSet(cachedState, cachedState.copy(currentRoute = nextRoute))
        log.v("updatedTraffic did updated $updated")
    }

    companion object {
        private val TRAFFIC_REFRESH_CADENCE = 5.minutes
    }
}
