/*
 * Describes how a nav route, referenced by id, is styled on the map and works out its extent.
 */
package com.garvarex.troy.routing.domain.model

import com.here.sdk.core.GeoBox
import java.util.UUID

/**
 * The representation for a navigation route.
 */
data class RouteRepresentation(
    val id: UUID,
    val style: LineStyle,
    val labelStyle: TextStyle?
) : MapRepresentation {

    override fun boundingBox(resolver: MapItemReferenceResolver): GeoBox? {
        // The route is looked up on each call, so the box follows whatever the resolver holds now.
        val route = resolver.resolveRoute(id)

        return if (route != null) {
            GeoBox.containing(route.hereRoute.geometry.vertices)
        }
        else {
            // An unknown id yields no box.
            null
        }
    }
}
