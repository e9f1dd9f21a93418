/*
 * The concrete map view handed to React Native: a TroyRoutingMapView that forwards every map call
 * to a delegate which is both the domain map view and the provider of the Android view to show
 * (the HERE map view, or an EmptyView when that could not be built). It starts forwarding events
 * and adds the delegate's view as soon as it is constructed.
 */
package com.garvarex.troy.routing.lib.module

import android.content.Context
import android.view.View
import com.facebook.react.bridge.ReactContext
import com.garvarex.troy.routing.adapter.nativebridge.module.TroyRoutingMapView
import com.garvarex.troy.routing.adapter.nativebridge.module.ViewProvider
import com.garvarex.troy.routing.domain.model.MapEvent
import com.garvarex.troy.routing.domain.model.MapTheme
import com.garvarex.troy.routing.domain.model.MapViewTrackingMode
import com.garvarex.troy.routing.domain.model.VehicleRestrictionsOverlayVisibility
import com.garvarex.troy.routing.domain.model.ViewArea
import com.garvarex.troy.routing.domain.module.RoutingMapView
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.CoroutineContext

class LibraryRoutingMapView<D>(
    reactContext: ReactContext,
    private val delegate: D,
    parent: CoroutineContext
) : TroyRoutingMapView(reactContext, parent) where D : RoutingMapView, D : ViewProvider {

    override val mapEvents: Flow<MapEvent>
        get() = delegate.mapEvents

    init {
        initializeView()
    }

    override fun getView(context: Context): View? = delegate.getView(context)

    override fun setTheme(theme: MapTheme) = delegate.setTheme(theme)

    override fun setTrafficVisible(visible: Boolean) = delegate.setTrafficVisible(visible)

    override fun setWeatherVisible(visible: Boolean) = delegate.setWeatherVisible(visible)

    override fun setVehicleRestrictionsOverlayVisible(visibility: VehicleRestrictionsOverlayVisibility) =
        delegate.setVehicleRestrictionsOverlayVisible(visibility)

    override fun orientNorth() = delegate.orientNorth()

    override fun startTracking(mode: MapViewTrackingMode) = delegate.startTracking(mode)

    override fun setPrincipalViewArea(area: ViewArea) = delegate.setPrincipalViewArea(area)
}
