/*
 * Carries the values createRouteStopSVG interpolates into a stop marker: number, completion state,
 * colors, canvas size and font size.
 */
package com.garvarex.troy.routing.constants

data class RouteStopTemplate(
    val stopNumber: Int,
    val isCompleted: Boolean,
    val backgroundColor: String,
    val textColor: String,
    val borderColor: String,
    val width: Int,
    val height: Int,
    val fontSize: Int
)
