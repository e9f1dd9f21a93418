/*
 * Suspends until the navigation session's route-set signal reports the UUID belonging to one
 * specific route, then returns that UUID.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.garvarex.troy.routing.domain.model.NavRoute
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Waits until the session's route-set signal emits the UUID of [route].
 */
private class RouteSetUuidLookup(
    private val session: HERENavigationSession,
    private val route: NavRoute,
) {
    /**
     * first stops collecting at the first equal value; if the signal completes without a match,
     * first throws NoSuchElementException.
     */
    suspend operator fun invoke(scope: CoroutineScope): UUID =
        session.routeSetSignal.first { it == route.navRouteUuid }!!
}
