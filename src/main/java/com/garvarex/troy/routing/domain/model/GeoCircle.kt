/*
 * Describes a styled circle by its center and radius in meters, and computes the
 * latitude/longitude box that encloses it. It converts the radius to degrees on a spherical earth
 * and widens the longitude span with latitude. It then clamps latitude at the poles and falls back
 * to the full longitude range whenever the span reaches the date line.
 */
package com.garvarex.troy.routing.domain.model

import com.here.sdk.core.GeoBox
import com.garvarex.troy.routing.adapter.here.converter.toGeoCoordinate
import com.garvarex.troy.routing.adapter.here.util.wrap180
import com.garvarex.troy.routing.domain.types.Color
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min

/**
 * Represents a displayable circle on the map, is not linked to a map as it's just a data class (POJO)
 */
data class GeoCircle(val center: GPSCoordinate, val radiusInMeters: Double, val fillColor: Color, val outlineColor: Color, val outlineWidthInPixels: Double) : MapRepresentation {
    override fun boundingBox(resolver: MapItemReferenceResolver): GeoBox {
        val lat = center.latitude
        val lng = center.longitude
        val R   = 6_371_000.0       // Earth's mean radius in m

        // angular radius in degrees
        val angRadDeg = (radiusInMeters / R) * 180.0 / Math.PI

        // compute delta-lat and delta-lng
        val dLat = angRadDeg
        val dLng = if (abs(lat) >= 89.9) {
            // special case: circle runs up to a pole
            180.0
        } else {
            // A degree of longitude shrinks with cos(latitude), so the span widens toward the
            // poles. A 1000 m radius gives about 0.008993° of latitude, and at latitude 60 (cos
            // 0.5) about 0.017986° of longitude.
            angRadDeg / cos(lat * Math.PI / 180.0)
        }

        // raw bounds
        val minLatRaw = lat - dLat
        val maxLatRaw = lat + dLat
        var minLonRaw = lng - dLng
        var maxLonRaw = lng + dLng

        // clamp latitude
        val minLat = max(minLatRaw, -90.0)
        val maxLat = min(maxLatRaw,  90.0)

        // handle longitude
        val minLon: Double
        val maxLon: Double
        // Any span that touches ±180 is replaced by the whole range, so the box is never split in
        // two.
        if (dLng >= 180.0 || minLonRaw <= -180.0 || maxLonRaw >= 180.0) {
            // crosses date line ⇒ full longitude range
            minLon = -180.0
            maxLon =  180.0
        } else {
            // wrap into [-180,180]
            val minLonWrapped = wrap180(minLonRaw)
            val maxLonWrapped = wrap180(maxLonRaw)
            if (minLonWrapped > maxLonWrapped) {
                // wrapped bounds are inverted ⇒ full longitude range
                minLon = -180.0
                maxLon =  180.0
            } else {
                minLon = minLonWrapped
                maxLon = maxLonWrapped
            }
        }

        // The box is built from its southwest and northeast corners, converted to HERE SDK
        // GeoCoordinate values.
        val sw = GPSCoordinate(latitude = minLat, longitude = minLon).toGeoCoordinate()
        val ne = GPSCoordinate(latitude = maxLat, longitude = maxLon).toGeoCoordinate()
        return GeoBox(sw, ne)
    }
}
