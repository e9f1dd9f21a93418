/*
 * Pairs a HERE SDK route with a UUID and an optional traffic override, and derives the
 * destination's length, duration and traffic delay from the route.
 */
package com.garvarex.troy.routing.domain.model

import com.here.sdk.routing.Route
import com.here.sdk.routing.TrafficOnRoute
import com.garvarex.troy.routing.adapter.here.types.extDuration
import com.garvarex.troy.routing.adapter.here.types.extLengthInMeters
import java.util.UUID

data class NavRoute (val navRouteUuid: UUID,
                     val hereRoute: Route,
                     val hereTrafficOverride: TrafficOnRoute? = null //todo: does this belong here???
) {
    /**
     * Recomputed on each read because it has no backing field; as a body property it is left out
     * of equals, hashCode and copy.
     */
    val destinationInfo: DestinationInfo get() =
            DestinationInfo(hereRoute.extLengthInMeters(),
                            hereRoute.extDuration().toMinutes(),
                            hereRoute.trafficDelay.toMinutes())
}
