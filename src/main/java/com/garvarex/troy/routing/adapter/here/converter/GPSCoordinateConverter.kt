/*
 * Converts between the domain GPSCoordinate and HERE GeoCoordinates in both directions. Latitude
 * and longitude are always copied. Altitude is carried over inbound, and outbound it is handled by
 * which constructor is chosen.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.core.GeoCoordinates
import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.utils.Converter

internal class GPSCoordinateConverter : Converter<GPSCoordinate, GeoCoordinates> {
    override fun convertInbound(outerType: GeoCoordinates): GPSCoordinate {
        return GPSCoordinate(outerType.latitude, outerType.longitude, outerType.altitude)
    }

    override fun convertOutbound(innerType: GPSCoordinate): GeoCoordinates {
        val altitudeMeters = innerType.altitudeMeters
        // With no altitude, the two-argument GeoCoordinates constructor is used, so no altitude
        // value is written into the HERE object.
        return if (altitudeMeters != null) {
            GeoCoordinates(
                innerType.latitude,
                innerType.longitude,
                altitudeMeters,
            )
        } else {
            GeoCoordinates(innerType.latitude, innerType.longitude)
        }
    }
}
