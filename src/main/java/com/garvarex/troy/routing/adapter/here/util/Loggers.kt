/*
 * Compact string forms of coordinates and locations, with an optional name prefix, for log
 * messages.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.Location

fun GeoCoordinates.log(name: String = ""): String = "$name($latitude, $longitude)"

fun Location.log(name: String = ""): String = "loc-${coordinates.log(name)}-$bearingInDegrees"
