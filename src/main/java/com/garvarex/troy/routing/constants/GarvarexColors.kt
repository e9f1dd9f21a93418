/*
 * Shared palette of Color values, each built once when the object is first accessed.
 */
package com.garvarex.troy.routing.constants

import com.garvarex.troy.routing.domain.types.Color

object GarvarexColors {
    val GRAY = Color(101, 114, 129, 0.65f)
    val BLUE = Color(3, 105, 234)
    val DARK_BLUE = Color(10, 37, 62)
    val BLACK = Color(0, 0, 0)
    /**
     * Transparent variants copy their base color and replace only alpha with 0.65f, so editing a
     * base RGB also changes its variant.
     */
    val TRANSPARENT_BLACK = BLACK.copy(a = 0.65f)
    val TRANSPARENT_BLUE = BLUE.copy(a = 0.65f)
    val TRAFFIC_MODERATE = Color(239, 103, 6)
    val TRANSPARENT_TRAFFIC_MODERATE = TRAFFIC_MODERATE.copy(a = 0.65f)
    val TRAFFIC_SEVERE = Color(223, 32, 54)
    val TRANSPARENT_TRAFFIC_SEVERE = TRAFFIC_SEVERE.copy(a = 0.65f)
}
