/*
 * Builds a HERE SDK Location from an Android platform location fix. Latitude, longitude and
 * timestamp are always copied, and each optional measurement only when the fix reports having it.
 */
package com.garvarex.troy.routing.adapter.android.converter

import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.Location
import com.garvarex.troy.routing.utils.Converter

import java.util.Date

class LocationConverter : Converter<Location, android.location.Location> {

    override fun convertInbound(outerType: android.location.Location): Location {
        val location = Location(GeoCoordinates(outerType.latitude, outerType.longitude))

        // Android time is milliseconds since the epoch, which Date takes directly, so no unit
        // conversion is needed.
        location.time = Date(outerType.time)
        if (outerType.hasAccuracy()) {
            // Android reports these values as Float; they are widened to Double for the HERE
            // fields.
            location.horizontalAccuracyInMeters = outerType.accuracy.toDouble()
        }

        if (outerType.hasVerticalAccuracy()) {
            location.verticalAccuracyInMeters = outerType.verticalAccuracyMeters.toDouble()
        }

        if (outerType.hasBearing()) {
            location.bearingInDegrees = outerType.bearing.toDouble()
            // Bearing accuracy is read only inside the bearing check, so a fix with accuracy but
            // no bearing leaves both unset; speed accuracy below follows the same rule.
            if (outerType.hasBearingAccuracy()) {
                location.bearingAccuracyInDegrees = outerType.bearingAccuracyDegrees.toDouble()
            }
        }

        if (outerType.hasSpeed()) {
            location.speedInMetersPerSecond = outerType.speed.toDouble()
            if (outerType.hasSpeedAccuracy()) {
                location.speedAccuracyInMetersPerSecond =
                    outerType.speedAccuracyMetersPerSecond.toDouble()
            }
        }

        return location
    }

}
