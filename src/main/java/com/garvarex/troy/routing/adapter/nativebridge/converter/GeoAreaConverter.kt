/*
 * Converts a HERE GeoBox to and from a bridge map with two nested corner maps. Each corner goes
 * through GPSCoordinateConverter plus the toGeoCoordinate or toGpsCoordinate extensions, so each
 * corner uses the same layout as a single coordinate.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.here.sdk.core.GeoBox
import com.garvarex.troy.routing.adapter.here.converter.toGeoCoordinate
import com.garvarex.troy.routing.adapter.here.converter.toGpsCoordinate
import com.garvarex.troy.routing.utils.Converter

class GeoAreaConverter : Converter<GeoBox, ReadableMap> {

    companion object {
        const val SOUTH_WEST_CORNER_KEY = "southWestCorner"
        const val NORTH_EAST_CORNER_KEY = "northEastCorner"
    }

    private val gpsCoordinateConverter = GPSCoordinateConverter()

    override fun convertInbound(outerType: ReadableMap): GeoBox {
        // Each corner must be a non-null map; a missing or null corner makes the !! throw
        // NullPointerException before the box is built.
        val southWestCoordinates = outerType.getMap(SOUTH_WEST_CORNER_KEY)
            .let { gpsCoordinateConverter.convertInbound(it!!).toGeoCoordinate() }

        val northEastCoordinates = outerType.getMap(NORTH_EAST_CORNER_KEY)
            .let { gpsCoordinateConverter.convertInbound(it!!).toGeoCoordinate() }
        return GeoBox(southWestCoordinates, northEastCoordinates)
    }

    override fun convertOutbound(innerType: GeoBox): ReadableMap {
        // The result is keyed by name, so writing north-east before south-west does not matter,
        // giving e.g. {northEastCorner: {latitude: 38.0, longitude: -121.8}, southWestCorner:
        // {latitude: 37.0, longitude: -122.5}}.
        return Arguments.createMap().apply {
            putMap(
                NORTH_EAST_CORNER_KEY,
                gpsCoordinateConverter.convertOutbound(innerType.northEastCorner.toGpsCoordinate())
            )
            putMap(
                SOUTH_WEST_CORNER_KEY,
                gpsCoordinateConverter.convertOutbound(innerType.southWestCorner.toGpsCoordinate())
            )
        }
    }
}
