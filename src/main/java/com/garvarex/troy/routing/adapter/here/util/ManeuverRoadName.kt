/*
 * Display road name and optional road number returned by roadName.
 */
package com.garvarex.troy.routing.adapter.here.util

data class ManeuverRoadName(
    val fullName: String,
    val roadNumber: String?,
)
