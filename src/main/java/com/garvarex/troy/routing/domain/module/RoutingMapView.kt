/*
 * Controls a map view through plain, non-suspending calls for theme, overlays, orientation,
 * tracking and the principal view area. The view reports back through the mapEvents flow.
 */
package com.garvarex.troy.routing.domain.module

import com.garvarex.troy.routing.domain.model.MapEvent
import com.garvarex.troy.routing.domain.model.MapTheme
import com.garvarex.troy.routing.domain.model.MapViewTrackingMode
import com.garvarex.troy.routing.domain.model.VehicleRestrictionsOverlayVisibility
import com.garvarex.troy.routing.domain.model.ViewArea

import kotlinx.coroutines.flow.Flow

/**
 * Interface describing key Map view functionalities.
 */
interface RoutingMapView {
    /**
     * Callers must collect this Flow to receive MapEvent values from the view.
     */
    val mapEvents: Flow<MapEvent>

    fun setTheme(theme: MapTheme)
    fun setTrafficVisible(visible: Boolean)
    fun setWeatherVisible(visible: Boolean)
    /**
     * Passing Disabled turns the overlay off; TruckEnabled turns it on with that truck's
     * specification, hazardous materials and tunnel category.
     */
    fun setVehicleRestrictionsOverlayVisible(visibility: VehicleRestrictionsOverlayVisibility)
    fun orientNorth()
    fun startTracking(mode: MapViewTrackingMode)
    fun setPrincipalViewArea(area: ViewArea)
}
