/*
 * Converts a MapLocation to and from the React Native bridge map that carries it, using the key
 * constants in the companion object. Each nested part goes through its own converter instance, one
 * each for the coordinate, the address and the location type. Reading treats name, coordinate and
 * location type as required; a missing address or distance reads as null. Writing leaves out the
 * address and distance keys when those values are null, so the JS side sees them only when they
 * are present.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.garvarex.troy.routing.domain.model.MapLocation
import com.garvarex.troy.routing.utils.Converter

internal class MapLocationConverter : Converter<MapLocation, WritableMap> {
    private val gpsCoordinateConverter = GPSCoordinateConverter()
    private val addressConverter = AddressConverter()
    private val locationTypeConverter = LocationTypeConverter()

    override fun convertInbound(outerType: WritableMap): MapLocation {
        // The !! turns a missing name, coordinate or location type into a NullPointerException
        // instead of a partial MapLocation.
        val name = outerType.getString(NAME_KEY)!!
        val coordinate = gpsCoordinateConverter.convertInbound(outerType.getMap(COORDINATE_KEY)!!)
        val locationType = locationTypeConverter.convertInbound(outerType.getString(LOCATION_TYPE_KEY)!!)
        // The address is optional, so a missing address map yields a null address instead of an
        // error.
        val address = outerType.getMap(ADDRESS_KEY)?.let { addressConverter.convertInbound(it) }
        val distanceMeters = if (outerType.hasKey(DISTANCE_METERS_KEY)) outerType.getInt(DISTANCE_METERS_KEY) else null

        return MapLocation(
            name = name,
            coordinate = coordinate,
            address = address,
            locationType = locationType,
            distanceMeters = distanceMeters
        )
    }

    override fun convertOutbound(innerType: MapLocation): WritableMap {
        val map = Arguments.createMap()

        map.putString(NAME_KEY, innerType.name)
        map.putMap(
            COORDINATE_KEY,
            gpsCoordinateConverter.convertOutbound(innerType.coordinate)
        )
        map.putString(
            LOCATION_TYPE_KEY,
            locationTypeConverter.convertOutbound(innerType.locationType)
        )
        innerType.address?.let {
            map.putMap(
                ADDRESS_KEY,
                addressConverter.convertOutbound(it)
            )
        }

        // A null distance leaves the key out instead of writing zero.
        innerType.distanceMeters?.let {
            map.putInt(DISTANCE_METERS_KEY, it)
        }

        return map
    }

    companion object {
        internal const val NAME_KEY: String = "name"
        internal const val COORDINATE_KEY: String = "coordinate"
        internal const val ADDRESS_KEY: String = "address"
        internal const val LOCATION_TYPE_KEY: String = "locationType"
        internal const val DISTANCE_METERS_KEY: String = "distanceMeters"
    }
}
