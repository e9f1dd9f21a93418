/*
 * Writes a MapViewState into a bridge map for the JS side. It flattens the sealed initialization
 * state into a nested map and copies the camera values as doubles. The target coordinate, tracking
 * mode and bounding box go to their own converter instances, which are held as fields and reused
 * on every call. Only the outbound direction is overridden here.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.garvarex.troy.routing.domain.model.MapInitializationState
import com.garvarex.troy.routing.domain.model.MapViewState
import com.garvarex.troy.routing.utils.Converter

internal class MapViewStateConverter : Converter<MapViewState, WritableMap> {
    private val gpsCoordinateConverter = GPSCoordinateConverter()
    private val geoBoxConverter = GeoAreaConverter()
    private val trackingModeConverter = MapViewTrackingModeConverter()

    override fun convertOutbound(innerType: MapViewState): WritableMap {
        val map = Arguments.createMap()

        // The sealed initialization state becomes a nested map with a type discriminator, and only
        // Failure adds a reason. For example, Failure(reason) becomes {type: "failure", reason:
        // reason}, while Loading becomes {type: "loading"}.
        val initializationMap = Arguments.createMap()
        when (val initializationState = innerType.initializationState) {
            is MapInitializationState.Failure -> {
                initializationMap.putString(TYPE_KEY, STATE_FAILURE_TYPE)
                initializationMap.putString(REASON_KEY, initializationState.reason)
            }

            MapInitializationState.Loading -> {
                initializationMap.putString(TYPE_KEY, STATE_LOADING_TYPE)
            }

            MapInitializationState.Success -> {
                initializationMap.putString(TYPE_KEY, STATE_SUCCESS_TYPE)
            }
        }
        map.putMap(INITIALIZATION_STATE_KEY, initializationMap)

        // Bearing, tilt and zoom are written on every call, so the JS side can always read them.
        map.putDouble(BEARING_KEY, innerType.bearing)
        map.putDouble(TILT_KEY, innerType.tilt)
        map.putDouble(ZOOM_KEY, innerType.zoom)

        map.putMap(
            TARGET_KEY,
            gpsCoordinateConverter.convertOutbound(innerType.target)
        )

        map.putMap(
            TRACKING_MODE_KEY,
            trackingModeConverter.convertOutbound(innerType.trackingMode)
        )

        // The bounding box is optional. When it is null the key is left out instead of being set
        // to a null value.
        innerType.boundingBox?.let { map.putMap(BOUNDING_BOX_KEY, geoBoxConverter.convertOutbound(it)) }

        return map
    }

    companion object {
        internal const val STATE_FAILURE_TYPE = "failure"
        internal const val STATE_LOADING_TYPE = "loading"
        internal const val STATE_SUCCESS_TYPE = "success"

        internal const val TYPE_KEY = "type"
        internal const val REASON_KEY = "reason"
        internal const val BEARING_KEY = "bearing"
        internal const val TILT_KEY = "tilt"
        internal const val ZOOM_KEY = "zoom"
        internal const val TARGET_KEY = "target"
        internal const val INITIALIZATION_STATE_KEY = "initializationState"
        internal const val TRACKING_MODE_KEY = "trackingMode"
        internal const val BOUNDING_BOX_KEY = "boundingBox"
    }
}
