/*
 * Converts a coordinate between the domain GPSCoordinate and a bridge map holding latitude and
 * longitude as doubles. GeoAreaConverter reuses it for both corners of a box.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.utils.Converter

class GPSCoordinateConverter : Converter<GPSCoordinate, ReadableMap> {

    companion object {
        const val LATITUDE_KEY = "latitude"
        const val LONGITUDE_KEY = "longitude"
    }

    override fun convertInbound(outerType: ReadableMap): GPSCoordinate {
        // Values pass through as given, so the map {latitude: 37.77, longitude: -122.42} yields
        // GPSCoordinate(37.77, -122.42).
        return GPSCoordinate(
            latitude = outerType.getDouble(LATITUDE_KEY),
            longitude = outerType.getDouble(LONGITUDE_KEY)
        )
    }

    override fun convertOutbound(innerType: GPSCoordinate): ReadableMap {
        val coordinateMap = Arguments.createMap()
        coordinateMap.putDouble(LATITUDE_KEY, innerType.latitude)
        coordinateMap.putDouble(LONGITUDE_KEY, innerType.longitude)
        return coordinateMap
    }
}
