/*
 * Implements the map view, shield icon view and view provider contracts with empty bodies. Callers
 * can use it where no map is drawn. Every setter ignores its argument, and the only real output is
 * a blank Android View.
 */
package com.garvarex.troy.routing.adapter.nativebridge.module

import android.content.Context
import android.view.View

import com.garvarex.troy.routing.domain.model.MapEvent
import com.garvarex.troy.routing.domain.model.MapTheme
import com.garvarex.troy.routing.domain.model.MapViewTrackingMode
import com.garvarex.troy.routing.domain.model.RoadShieldInfo
import com.garvarex.troy.routing.domain.model.VehicleRestrictionsOverlayVisibility
import com.garvarex.troy.routing.domain.model.ViewArea
import com.garvarex.troy.routing.domain.module.RoutingMapView
import com.garvarex.troy.routing.domain.module.ShieldIconView

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class EmptyView : RoutingMapView, ShieldIconView, ViewProvider {
    /**
     * No code here ever emits on this flow. A collector suspends and receives nothing.
     */
    override val mapEvents: Flow<MapEvent> = MutableSharedFlow()

    override fun setPrincipalViewArea(area: ViewArea) {}

    override fun setShield(shieldInfo: RoadShieldInfo) {}

    override fun setTrafficVisible(visible: Boolean) {}

    override fun setWeatherVisible(visible: Boolean) {}

    override fun setTheme(theme: MapTheme) {}

    override fun startTracking(mode: MapViewTrackingMode) {}

    override fun orientNorth() {}

    override fun setVehicleRestrictionsOverlayVisible(visibility: VehicleRestrictionsOverlayVisibility) {}

    /**
     * Each call returns a new, empty View bound to the given context. Repeated calls never share
     * one instance.
     */
    override fun getView(context: Context): View {
        return View(context)
    }
}
