/*
 * Converts coordinate lists to and from the encoded polyline text format. Each point is rounded to
 * 1E-5 and stored as its latitude and longitude offsets from the previous rounded point, scaled by
 * 1E5 and written as printable characters in five-bit groups. decodeDouble returns the index after
 * each value, so the next read starts there.
 */
package com.garvarex.troy.routing.domain.types

import com.garvarex.troy.routing.domain.model.GPSCoordinate

const val CHAR_OFFSET = 63

fun encodePolyline(polyline: List<GPSCoordinate>): String {
    val result: StringBuilder = StringBuilder()

    // Starting at the origin makes the first point's deltas equal its absolute coordinates.
    var previousPoint = GPSCoordinate(0.0, 0.0)

    polyline.forEach {
        val point = GPSCoordinate(Math.rint(it.latitude * 1E5) / 1E5, Math.rint(it.longitude * 1E5) / 1E5)
        val deltaLatitude = point.latitude - previousPoint.latitude
        val deltaLongitude = point.longitude - previousPoint.longitude

        result.append(encodeDouble(deltaLatitude))
        result.append(encodeDouble(deltaLongitude))

        previousPoint = point
    }

    return result.toString()
}

fun encodeDouble(value: Double): String {
    val result: StringBuilder = StringBuilder()

    // Example: 0.000015 rounds to 2 and shifts to 4; a negative result is then inverted, so the low
    // bit marks the sign.
    var rounded = Math.rint(value * 1E5).toInt()
    rounded = rounded shl 1

    if (rounded < 0) {
        rounded = rounded.inv()
    }

    // Each pass emits the low five bits with 0x20 set, meaning more groups follow; the final group
    // has that bit clear.
    while (rounded >= 0x20) {
        val next = (0x20 or (rounded and 0x1f)) + CHAR_OFFSET
        result.append(next.toChar())
        rounded = rounded ushr 5
    }

    rounded += CHAR_OFFSET

    result.append(rounded.toChar())
    return result.toString()
}

fun decodePolyline(encoded: String): List<GPSCoordinate> {
    val result = mutableListOf<GPSCoordinate>()

    var index = 0

    var lat = 0.0
    var lng = 0.0

    while (index < encoded.length) {
        val deltaLatEncoded = decodeDouble(encoded = encoded, startIndex = index)
        val deltaLatitude = deltaLatEncoded.first

        val deltaLngEncoded = decodeDouble(encoded = encoded, startIndex = deltaLatEncoded.second)
        val deltaLongitude = deltaLngEncoded.first
        index = deltaLngEncoded.second

        lat += deltaLatitude
        lng += deltaLongitude

        result.add(GPSCoordinate(latitude = lat, longitude = lng))
    }

    return result
}

fun decodeDouble(encoded: String, startIndex: Int): Pair<Double, Int> {
    var index = startIndex

    var result = 0
    var shift = 0
    var b: Int

    do {
        b = encoded[index].code - CHAR_OFFSET
        result = result or ((b and 0x1f) shl shift)
        shift += 5
        index++
    } while ((b and 0x20) != 0)

    // A set low bit means negative, so inverting undoes the encoder's inversion before the shift
    // drops the sign bit.
    val fullResult: Int = if ((result and 1) != 0) {
        result.inv()
    } else {
        result
    }

    return (fullResult shr 1) / 1E5 to index
}
