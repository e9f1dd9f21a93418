/*
 * Converts stored camera state into HERE SDK camera types.
 */
package com.garvarex.troy.routing.adapter.here.types

import com.here.sdk.core.GeoOrientationUpdate
import com.here.sdk.mapview.MapMeasure
import com.garvarex.troy.routing.domain.model.MapViewState

fun MapViewState.geoOrientationUpdate() = GeoOrientationUpdate(bearing, tilt)
/**
 * Zoom is read as a zoom level, not as a distance.
 */
fun MapViewState.mapMeasure() = MapMeasure(MapMeasure.Kind.ZOOM_LEVEL, zoom)
