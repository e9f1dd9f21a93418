package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.routing.OptimizationMode
import com.here.sdk.routing.Waypoint
import com.garvarex.troy.routing.adapter.here.converter.toGeoCoordinate
import com.garvarex.troy.routing.adapter.here.types.RouteCalculationOptions
import com.garvarex.troy.routing.adapter.here.util.RouteEngine
import com.garvarex.troy.routing.adapter.here.util.asWaypoint
import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.domain.model.NavRoute
import com.garvarex.troy.routing.domain.model.RouteCalculationReason
import com.garvarex.troy.routing.domain.model.RouteConfiguration
import com.garvarex.troy.routing.domain.model.RouteEvent
import com.garvarex.troy.routing.domain.model.RouteManagerState
import com.garvarex.troy.routing.domain.model.RouteProposal
import com.garvarex.troy.routing.domain.model.RouteState
import com.garvarex.troy.routing.domain.port.LocationProvider
import com.garvarex.troy.routing.domain.port.Router
import com.garvarex.troy.routing.domain.types.MutableRouteManager
import com.garvarex.troy.routing.utils.AndroidLogger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

class HERERouter internal constructor(
    private val locationProvider: LocationProvider,
    private val routeManager: MutableRouteManager,
    internal val routeEngine: RouteEngine
) : Router {
    private val log = AndroidLogger("[TroyRouting][HERERouter]")

    //region Initialisation

    init {
        log.v("init")
    }

    //endregion

    //region Router implementation

    override suspend fun acceptRoute(idx: Int): NavRoute? {
        val proposal = routeManager.routeManagerState.value.proposedRoutes.getOrNull(idx)
            ?: return null

        proposal.selector()
        return proposal.route
    }

    override suspend fun declineRoute(idx: Int) {
        routeManager.routeManagerState.value.proposedRoutes.getOrNull(idx)?.decliner()
    }

    override suspend fun calculateRoute(
        destination: GPSCoordinate,
        routeConfiguration: RouteConfiguration
    ) = coroutineScope {
        log.v("calculateRoute for ${destination.log("dest")}")
        val reason = if (routeManager.routeManagerState.value.currentRoute !is RouteState.RoutingNav) RouteCalculationReason.INITIAL else RouteCalculationReason.USER_ROUTE_STOP_CHANGED
        routeEngine.setConfiguration(routeConfiguration)

        val startProvider = {
            locationProvider.locations.value?.asWaypoint() ?: throw Throwable("NO_CURRENT_LOCATION")
        }
        val destinationProvider = { Waypoint(destination.toGeoCoordinate()) }

        val proposals: MutableList<RouteProposal> = if (routeConfiguration.maxRouteChoices != 1) {
            // Multiple routes: one fastest (plus alternatives) and one shortest
            val maxNumberOfAlternatives = (routeConfiguration.maxRouteChoices - 2).coerceAtLeast(0)

            val fastestOpts = RouteCalculationOptions(reason, OptimizationMode.FASTEST, maxNumberOfAlternatives)
            val shortestOpts = RouteCalculationOptions(reason, OptimizationMode.SHORTEST, 0)
            val fastestRoutes = async { routeEngine.calculateMultipleRoutes(startProvider, destinationProvider, fastestOpts) }
            val shortestRoutes = async { routeEngine.calculateMultipleRoutes(startProvider, destinationProvider, shortestOpts) }

            val (fastestList, shortestList) =  awaitAll(fastestRoutes, shortestRoutes)
            mutableListOf<RouteProposal>().apply {
                fastestList.firstOrNull()?.let { add(createProposal(it, listOf(FASTEST_ROUTE_TAG), fastestOpts)) }
                shortestList.firstOrNull()?.let { add(createProposal(it, listOf(SHORTEST_ROUTE_TAG), shortestOpts)) }
                if (fastestList.size > 1) fastestList.subList(1, fastestList.size).map { add(createProposal(it, emptyList(), fastestOpts)) }

                // Get traffic data
                if (isNotEmpty()) {
                    val first = first()
                    val traffic = routeEngine.calculateTraffic(first.route.hereRoute, 0, 0)
                    this[0] = first.copy(route = first.route.copy(hereTrafficOverride = traffic))
                }

            }
        } else {
            // Single route
            val opts = RouteCalculationOptions(reason)
            routeEngine.calculateSingleRoute(reason, startProvider, destinationProvider)?.let { mutableListOf(createProposal(it, emptyList(), opts)) } ?: mutableListOf()
        }

        log.v("Got ${proposals.size} routes: ${proposals.map { it.route.navRouteUuid }}")

        routeManager.routeManagerState.update { it.copy(proposedRoutes = proposals) }
        log.v("Successfully set value")
    }

    override suspend fun cancelRoute() {
        log.v("cancelRoute")
        routeManager.routeManagerState.update { RouteManagerState() }
        routeManager.routeEvents.emit(RouteEvent.RouteCancellation())
    }

    override suspend fun startNoRouteNavMode() {
        log.v("startNoRouteNavMode")
        routeManager.routeManagerState.update {
            RouteManagerState().copy(
                currentRoute = RouteState.NonRoutingNav
            )
        }
    }

    private fun createProposal(navRoute: NavRoute, tags: List<String>, opts: RouteCalculationOptions) = RouteProposal(
        navRoute,
        selector = {
            routeManager.routeEvents.emit(RouteEvent.RouteChoice(navRoute.navRouteUuid, true))
            routeManager.routeManagerState.update { RouteManagerState(RouteState.RoutingNav(navRoute), emptyList()) }
        },
        decliner = {
            routeManager.routeEvents.emit(RouteEvent.RouteChoice(navRoute.navRouteUuid, false))
            routeManager.routeManagerState.update { it.copy(proposedRoutes = emptyList()) }
        },
        calculationReason = opts.reason,
        tags = tags
    )

    companion object {
        const val FASTEST_ROUTE_TAG = "fastest"
        const val SHORTEST_ROUTE_TAG = "shortest"
    }

}
