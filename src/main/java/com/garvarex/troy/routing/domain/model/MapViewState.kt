/*
 * Holds the map's initialization state, camera bearing, tilt, zoom and target, tracking mode,
 * principal area and an optional GeoBox.
 */
package com.garvarex.troy.routing.domain.model

import com.here.sdk.core.GeoBox

data class MapViewState(
    val initializationState: MapInitializationState,
    val bearing: Double,
    val tilt: Double,
    val zoom: Double,
    val target: GPSCoordinate,
    val trackingMode: MapViewTrackingMode,
    val principalArea: ViewArea,
    val boundingBox: GeoBox?,
)
