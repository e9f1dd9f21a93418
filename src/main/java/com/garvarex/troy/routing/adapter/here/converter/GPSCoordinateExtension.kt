/*
 * Exposes extension functions for converting coordinates to and from HERE types, all using one
 * shared converter.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.core.GeoCoordinates
import com.garvarex.troy.routing.domain.model.GPSCoordinate

/**
 * The converter keeps no state, so this single file-level instance serves every call.
 */
private val gpsCoordinateConverter = GPSCoordinateConverter()

fun GPSCoordinate.toGeoCoordinate(): GeoCoordinates =
    gpsCoordinateConverter.convertOutbound(this)

fun GeoCoordinates.toGpsCoordinate(): GPSCoordinate =
    gpsCoordinateConverter.convertInbound(this)
