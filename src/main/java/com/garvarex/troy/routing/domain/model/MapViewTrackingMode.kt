/*
 * Closed set of camera tracking modes: four stateless singletons, MapItems with string item
 * references, margin and zoom bounds, and TrackingArea wrapping one GeoBox.
 */
package com.garvarex.troy.routing.domain.model

import com.here.sdk.core.GeoBox

sealed interface MapViewTrackingMode {

    object Navigating : MapViewTrackingMode

    object Free : MapViewTrackingMode

    object TrackingNorth : MapViewTrackingMode

    object TrackingForward : MapViewTrackingMode

    data class MapItems(
        val items: List<String>,
        val margin: Double,
        val minZoom: Double,
        val maxZoom: Double,
    ) : MapViewTrackingMode

    data class TrackingArea(val area: GeoBox) : MapViewTrackingMode
}
