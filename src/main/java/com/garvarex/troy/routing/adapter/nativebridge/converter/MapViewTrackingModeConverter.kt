/*
 * Converts the camera tracking mode between the sealed MapViewTrackingMode and a bridge map whose
 * type string selects the variant. Most variants carry only the type. TrackingArea adds a nested
 * area map handled by GeoAreaConverter, and MapItems adds an array of item ids plus a margin and
 * zoom limits. Both directions use the same key and mode constants from the companion object, so
 * changing one of those strings changes both what is read and what is written.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.adapter.nativebridge.util.mapStr
import com.garvarex.troy.routing.adapter.nativebridge.util.tryGetDouble
import com.garvarex.troy.routing.domain.model.MapViewTrackingMode
import com.garvarex.troy.routing.utils.Converter

internal class MapViewTrackingModeConverter : Converter<MapViewTrackingMode, ReadableMap?> {
    private val geoAreaConverter = GeoAreaConverter()

    override fun convertInbound(outerType: ReadableMap?): MapViewTrackingMode {
        // A null map gives a null type, which matches no branch and reaches the
        // IllegalArgumentException below. An unknown type string ends up there too.
        val type = outerType?.getString(TYPE_KEY)
        when (type) {
            MODE_FREE -> return MapViewTrackingMode.Free
            MODE_TRACKING_NORTH -> return MapViewTrackingMode.TrackingNorth
            MODE_TRACKING_FORWARD -> return MapViewTrackingMode.TrackingForward
            MODE_NAVIGATING -> return MapViewTrackingMode.Navigating
            // For trackingArea the area map is required, and a missing one fails with a
            // NullPointerException.
            MODE_TRACKING_AREA -> return MapViewTrackingMode.TrackingArea(
                area = geoAreaConverter.convertInbound(outerType!!.getMap(AREA_KEY)!!)
            )
            // Every item id must be non-null, because a null entry throws through the !!. When
            // tryGetDouble returns null, margin falls back to 0.15, minZoom to 16.0 and maxZoom to
            // 7.0. For example, {type: "mapItems", itemIds: ["a"]} yields items ["a"] with margin
            // 0.15.
            MODE_MAP_ITEMS -> return MapViewTrackingMode.MapItems(
                items = outerType!!.getArray(ITEMS_KEY)!!.mapStr { itemId -> itemId!! },
                margin = outerType.tryGetDouble(MARGIN_KEY) ?: 0.15,
                minZoom = outerType.tryGetDouble(MIN_ZOOM_KEY) ?: 16.0,
                maxZoom = outerType.tryGetDouble(MAX_ZOOM_KEY) ?: 7.0
            )
        }
        throw IllegalArgumentException("No matching tracking mode: $type")
    }

    override fun convertOutbound(innerType: MapViewTrackingMode): ReadableMap {
        val map = Arguments.createMap()

        // Each branch writes every field of its variant, so a map produced here and read back by
        // convertInbound never falls back to the MapItems defaults.
        when (innerType) {
            is MapViewTrackingMode.Free -> {
                map.putString(TYPE_KEY, MODE_FREE)
            }

            is MapViewTrackingMode.TrackingNorth -> {
                map.putString(TYPE_KEY, MODE_TRACKING_NORTH)
            }

            is MapViewTrackingMode.TrackingForward -> {
                map.putString(TYPE_KEY, MODE_TRACKING_FORWARD)
            }

            is MapViewTrackingMode.Navigating -> {
                map.putString(TYPE_KEY, MODE_NAVIGATING)
            }

            is MapViewTrackingMode.TrackingArea -> {
                map.putString(TYPE_KEY, MODE_TRACKING_AREA)
                map.putMap(
                    AREA_KEY,
                    geoAreaConverter.convertOutbound(innerType.area)
                )
            }

            is MapViewTrackingMode.MapItems -> {
                map.putString(TYPE_KEY, MODE_MAP_ITEMS)
                val itemsArray = Arguments.createArray()
                innerType.items.forEach { itemId -> itemsArray.pushString(itemId) }
                map.putArray(ITEMS_KEY, itemsArray)
                map.putDouble(MARGIN_KEY, innerType.margin)
                map.putDouble(MIN_ZOOM_KEY, innerType.minZoom)
                map.putDouble(MAX_ZOOM_KEY, innerType.maxZoom)
            }
        }

        return map
    }

    companion object {
        internal const val MODE_FREE = "free"
        internal const val MODE_TRACKING_NORTH = "trackingNorth"
        internal const val MODE_TRACKING_FORWARD = "trackingForward"
        internal const val MODE_NAVIGATING = "navigating"
        internal const val MODE_TRACKING_AREA = "trackingArea"
        internal const val MODE_MAP_ITEMS = "mapItems"

        internal const val TYPE_KEY = "type"
        internal const val AREA_KEY = "area"
        internal const val ITEMS_KEY = "itemIds"
        internal const val MARGIN_KEY = "margin"
        internal const val MIN_ZOOM_KEY = "minZoom"
        internal const val MAX_ZOOM_KEY = "maxZoom"
    }
}
