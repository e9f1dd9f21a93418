/*
 * Builds a domain MapLocation from a HERE search Place. Coordinates, place type and address are
 * delegated to the other converters, while title and distance are copied unchanged.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.search.Place
import com.garvarex.troy.routing.domain.model.MapLocation
import com.garvarex.troy.routing.utils.Converter

internal class MapLocationConverter : Converter<MapLocation, Place> {

    private val addressConverter = AddressConverter()
    private val gpsCoordinateConverter = GPSCoordinateConverter()
    private val locationTypeConverter = LocationTypeConverter()

    override fun convertInbound(outerType: Place): MapLocation {
        val title = outerType.title
        // The first access point is preferred over the place's own geo coordinates. If both are
        // missing, a plain Throwable is thrown, which a catch of Exception does not intercept.
        val coordinates = outerType.accessPoints.firstOrNull()
            // fall back to the geo coordinates when there are no access points
            ?: outerType.geoCoordinates
            ?: throw Throwable("Place did not have accessPoints or geocoordinates")
        val gpsCoordinate = gpsCoordinateConverter.convertInbound(coordinates)
        val locationType = locationTypeConverter.convertInbound(outerType.placeType)
        val address = addressConverter.convertInbound(outerType.address)
        val distance = outerType.distanceInMeters
        return MapLocation(
            name = title,
            coordinate = gpsCoordinate,
            address = address,
            locationType = locationType,
            distanceMeters = distance,
        )
    }
}
