/*
 * Extension helpers for HERE SDK coordinates and boxes: longitude wrapping, equality within a
 * tolerance, and box midpoint, where center uses wrap180 to measure the longitude span across the
 * antimeridian.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.core.GeoBox
import com.here.sdk.core.GeoCoordinates
import kotlin.math.abs
import kotlin.math.sign

// Normalizes a longitude into the range [-180, 180).
fun wrap180(longitude: Double): Double {
    val ret = (longitude + 180) % 360

    val retMod =
        when {
            // Kotlin's % keeps the dividend's sign, so -190 gives -10 here, which is shifted to
            // 350 and ends as 170.
            ret != 0.0 && ret.sign != 360.0.sign -> ret + 360
            else -> ret
        }

    return ((retMod + 360) % 360).mod(360.0) - 180
}

internal fun GeoCoordinates.equalsWithPrecision(
    other: GeoCoordinates,
    precision: Double,
) = abs(latitude - other.latitude) <= precision && abs(longitude - other.longitude) <= precision

internal fun GeoBox.equalsWithPrecision(
    other: GeoBox,
    precision: Double,
) = southWestCorner.equalsWithPrecision(other.southWestCorner, precision) &&
    northEastCorner.equalsWithPrecision(other.northEastCorner, precision)

/**
 * Example: SW longitude 170 and NE longitude -170 give a span of wrap180(-340) = 20, so the center
 * longitude is 170 + 10 = 180.
 */
internal fun GeoBox.center() =
    GeoCoordinates(
        (southWestCorner.latitude + northEastCorner.latitude) / 2,
        southWestCorner.longitude + wrap180(northEastCorner.longitude - southWestCorner.longitude) / 2,
    )
