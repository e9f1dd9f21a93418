/*
 * Translates the position-listening state between the domain sealed type and a React Native bridge
 * map, in both directions. Every map carries a type string under TYPE_KEY that picks the variant.
 * Listening may add a location map built by GPSCoordinateConverter, and Failed adds an error
 * string. convertOutbound and convertInbound share the same key and type constants, so a change to
 * one side must be mirrored in the other.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.PositionListeningState
import com.garvarex.troy.routing.utils.Converter

class PositionListeningStateConverter : Converter<PositionListeningState, ReadableMap> {

    /**
     * Handles the nested location map in both directions, so the coordinate layout is defined in
     * one place.
     */
    private val gpsCoordinateConverter = GPSCoordinateConverter()

    override fun convertOutbound(innerType: PositionListeningState): ReadableMap {
        val map = Arguments.createMap()
        when (innerType) {
            is PositionListeningState.NotInitialized -> {
                map.putString(TYPE_KEY, NOT_INITIALIZED_TYPE)
            }
            is PositionListeningState.Listening -> {
                map.putString(TYPE_KEY, LISTENING_TYPE)
                // A null location leaves the location key out entirely rather than writing null,
                // so the JS side sees only the type for that state.
                innerType.location?.let {
                    map.putMap(LOCATION_KEY, gpsCoordinateConverter.convertOutbound(it))
                }
            }
            is PositionListeningState.Failed -> {
                map.putString(TYPE_KEY, FAILED_TYPE)
                map.putString(ERROR_KEY, innerType.error)
            }
        }
        return map
    }

    override fun convertInbound(outerType: ReadableMap): PositionListeningState {
        // A map without a type string fails this !! assertion before any variant is chosen.
        val type = outerType.getString(TYPE_KEY)!!
        return when (type) {
            NOT_INITIALIZED_TYPE -> PositionListeningState.NotInitialized
            LISTENING_TYPE -> {
                // A missing location reads back as null, as convertOutbound leaves it out.
                val locationMap = outerType.getMap(LOCATION_KEY)
                PositionListeningState.Listening(locationMap?.let { gpsCoordinateConverter.convertInbound(it) })
            }
            FAILED_TYPE -> {
                val error = outerType.getString(ERROR_KEY)!!
                PositionListeningState.Failed(error)
            }
            else -> {
                // Any type string other than the three constants ends up here, since matching is
                // exact and case-sensitive; for example, Listening with a capital L is rejected.
                throw IllegalArgumentException("Unknown PositionListeningStatus type")
            }
        }
    }

    companion object {
        // Type keys
        const val TYPE_KEY = "type"

        // Status types
        const val NOT_INITIALIZED_TYPE = "notInitialized"
        const val LISTENING_TYPE = "listening"
        const val FAILED_TYPE = "failed"

        // Payload keys
        const val LOCATION_KEY = "location"
        const val ERROR_KEY = "error"
    }
}
