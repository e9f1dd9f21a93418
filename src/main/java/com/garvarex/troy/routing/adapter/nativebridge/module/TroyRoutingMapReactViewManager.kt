/*
 * Bridges a native map view to React Native. It builds TroyRoutingMapView instances through the
 * injected constructor function, applies JavaScript props to them, dispatches string commands, and
 * declares which native events JavaScript can listen for. React delivers props one at a time; each
 * setter either forwards a plain value or converts a string or map first. The theme and overlay
 * setters absorb conversion failures, and unknown commands are ignored.
 */
package com.garvarex.troy.routing.adapter.nativebridge.module

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.garvarex.troy.routing.adapter.nativebridge.converter.MapThemeConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.MapViewTrackingModeConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.VehicleRestrictionsOverlayVisibilityConverter
import com.garvarex.troy.routing.adapter.nativebridge.converter.ViewAreaConverter
import com.garvarex.troy.routing.domain.model.ViewArea
import com.garvarex.troy.routing.utils.AndroidLogger

class TroyRoutingMapReactViewManager(
    private val constructor: (ReactContext) -> TroyRoutingMapView,
) : ViewGroupManager<TroyRoutingMapView>() {

    private val log = AndroidLogger("[TroyRouting][TroyRoutingMapReactViewManager]").apply { v("init") }

    private val mapThemeConverter = MapThemeConverter()
    private val vehicleRestrictionsOverlayVisibilityConverter =
        VehicleRestrictionsOverlayVisibilityConverter()
    private val viewAreaConverter = ViewAreaConverter()
    private val trackingModeConverter = MapViewTrackingModeConverter()

    override fun getName(): String {
        return TAG
    }

    override fun createViewInstance(context: ThemedReactContext): TroyRoutingMapView {
        return constructor(context)
    }

    /**
     * Each entry maps a native event name to the JavaScript prop that receives it. For example, a
     * viewStateUpdated event sent by the view reaches the onViewStateUpdated handler, and
     * nativeError reaches onMapError.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> =
        MapBuilder.builder<String, Any>()
            .put(
                "viewStateUpdated",
                MapBuilder.of(
                    REGISTRATION_KEYWORD,
                    VIEW_STATE_UPDATED_EVENT
                )
            )
            .put(
                "mapPoiPressed",
                MapBuilder.of(
                    REGISTRATION_KEYWORD,
                    POI_PRESSED_EVENT
                )
            )
            .put(
                "mapItemPicked",
                MapBuilder.of(
                    REGISTRATION_KEYWORD,
                    ITEM_PICKED_EVENT
                )
            )
            .put("nativeError", MapBuilder.of(REGISTRATION_KEYWORD, ERROR_EVENT))
            .build()

    @ReactProp(name = THEME_PROP)
    fun setTheme(view: TroyRoutingMapView, theme: String?) {
        // A null theme leaves the current theme in place. The Result from mapCatching is
        // discarded, so a theme that fails to convert, or a setTheme call that throws, also leaves
        // the view unchanged.
        if (theme != null) {
            mapThemeConverter
                .resultInbound(theme)
                .mapCatching { view.setTheme(it) }
        }
    }

    @ReactProp(name = TRAFFIC_ENABLED_PROP)
    fun setTrafficEnabled(view: TroyRoutingMapView, enabled: Boolean) {
        view.setTrafficVisible(enabled)
    }

    @ReactProp(name = WEATHER_ENABLED_PROP)
    fun setWeatherEnabled(view: TroyRoutingMapView, enabled: Boolean) {
        view.setWeatherVisible(enabled)
    }

    @ReactProp(name = VEHICLE_RESTRICTION_OVERLAY_ENABLED)
    fun setVehicleRestrictionOverlayEnabled(view: TroyRoutingMapView, visibility: ReadableMap?) {
        // Unlike setTheme there is no null check: a null map goes straight to the converter, and
        // its Result decides whether the setter runs.
        vehicleRestrictionsOverlayVisibilityConverter
            .resultInbound(visibility)
            .mapCatching { view.setVehicleRestrictionsOverlayVisible(it) }
    }

    @ReactProp(name = PRINCIPAL_VIEW_AREA_PROP)
    fun setPrincipalViewArea(view: TroyRoutingMapView, area: ReadableMap?) {
        // When the prop is removed React sends null, which falls back to EntireScreen instead of
        // keeping the previous area.
        val viewArea = area?.let { viewAreaConverter.convertInbound(it) }
        view.setPrincipalViewArea(viewArea ?: ViewArea.EntireScreen)
    }

    override fun receiveCommand(root: TroyRoutingMapView, commandId: String?, args: ReadableArray?) {
        when (commandId) {
            START_TRACKING_COMMAND -> {
                // startTracking expects the mode as a map in the first argument. Null args skip
                // the command, and a missing element or a failed conversion is caught by
                // runCatching, so the view is not told to track.
                args?.let {
                    trackingModeConverter
                        .runCatching { convertInbound(it.getMap(0)) }
                        .onSuccess { root.startTracking(it) }
                }
            }

            ORIENT_NORTH_COMMAND -> root.orientNorth()
        }
    }

    companion object {

        const val TAG = "TroyRoutingMapReactView"
        /**
         * React Native looks for this exact key when it resolves direct event registrations.
         */
        const val REGISTRATION_KEYWORD = "registrationName"
        const val THEME_PROP = "theme"
        const val TRAFFIC_ENABLED_PROP = "trafficEnabled"
        const val WEATHER_ENABLED_PROP = "weatherEnabled"
        const val VEHICLE_RESTRICTION_OVERLAY_ENABLED = "vehicleRestrictionOverlayEnabled"
        const val PRINCIPAL_VIEW_AREA_PROP = "principalViewArea"
        const val START_TRACKING_COMMAND = "startTracking"
        const val ORIENT_NORTH_COMMAND = "orientNorth"
        const val VIEW_STATE_UPDATED_EVENT = "onViewStateUpdated"
        const val POI_PRESSED_EVENT = "onPoiPressed"
        const val ITEM_PICKED_EVENT = "onPicked"
        const val ERROR_EVENT = "onMapError"
    }

}
