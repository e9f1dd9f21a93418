/*
 * Adapts a HERE navigator into a ManeuverManager by delegating maneuver lookup and
 * remaining-distance calculation, and by mapping a maneuver to a route span.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.navigation.NavigatorInterface
import com.here.sdk.routing.Maneuver
import com.here.sdk.routing.ManeuverAction
import com.here.sdk.routing.Span
import com.garvarex.troy.routing.adapter.here.types.ManeuverManager
import com.garvarex.troy.routing.adapter.here.types.extAction
import com.garvarex.troy.routing.adapter.here.types.extCoordinates

internal fun NavigatorInterface.asManeuverManager(): ManeuverManager {
    // Captured so the anonymous object's members call the navigator rather than themselves.
    val navigator = this
    return object : ManeuverManager {
        override fun getManeuver(idx: Int): Maneuver? {
            return navigator.getManeuver(idx)
        }

        override fun metersToManeuver(maneuver: Maneuver): Int? {
            return navigator.calculateRemainingDistanceInMeters(maneuver.extCoordinates())
        }


        override fun getSpan(maneuver: Maneuver): Span? {
            // Returns null when the navigator currently has no route.
            val section = navigator.route?.sections?.get(maneuver.sectionIndex) ?: return null
            val spans = section.spans
            // An arrival maneuver maps to the section's last span. Any other maneuver maps to the
            // first span starting at or after its offset. For example, with spans at offsets 0, 10
            // and 25 and a maneuver offset of 12, the span at 25 is chosen. An empty or unmatched
            // span list gives null.
            return if (maneuver.extAction() == ManeuverAction.ARRIVE) {
                spans.lastOrNull()
            } else {
                val offset = maneuver.offset
                spans.firstOrNull { it.sectionPolylineOffset >= offset }
            }
        }
    }
}
