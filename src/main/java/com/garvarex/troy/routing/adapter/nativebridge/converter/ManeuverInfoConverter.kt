/*
 * Builds the bridge map for a maneuver, always writing its name and road name and adding other
 * fields only when the maneuver has them. Distance, ETA and location depend on which of
 * WithDistance, WithEta and WithLocation the instance implements, while exit number and road
 * shield are nullable properties. Either way, an absent value leaves its key out of the map
 * entirely instead of writing null. Nested location and shield maps come from converters created
 * once per instance and reused.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.ManeuverInfo
import com.garvarex.troy.routing.domain.model.WithDistance
import com.garvarex.troy.routing.domain.model.WithEta
import com.garvarex.troy.routing.domain.model.WithLocation
import com.garvarex.troy.routing.utils.Converter

internal class ManeuverInfoConverter : Converter<ManeuverInfo, ReadableMap> {

    private val roadShieldInfoConverter = RoadShieldInfoConverter()
    private val gpsCoordinateConverter = GPSCoordinateConverter()

    override fun convertOutbound(innerType: ManeuverInfo): ReadableMap {
        return Arguments.createMap().apply {
            putString(MANEUVER_NAME_KEY, innerType.maneuverName)
            putString(ROAD_NAME_KEY, innerType.roadName)

            if (innerType is WithDistance) {
                putInt(DISTANCE_TO_METERS_KEY, innerType.distanceToMeters)
            }
            if (innerType is WithEta) {
                // The ETA is narrowed to Int with toInt() because the map stores it through
                // putInt.
                putInt(TIME_TO_MIN_KEY, innerType.timeToMin.toInt())
            }
            if (innerType is WithLocation) {
                putMap(LOCATION_KEY, gpsCoordinateConverter.convertOutbound(innerType.location))
            }

            innerType.exitNumber?.let { putString(EXIT_NUMBER_KEY, it) }

            innerType.roadShieldInfo?.let {
                putMap(ROAD_SHIELD_INFO_KEY, roadShieldInfoConverter.convertOutbound(it))
            }
        }
    }

    companion object {
        const val MANEUVER_NAME_KEY = "maneuverName"
        const val EXIT_NUMBER_KEY = "exitNumber"
        const val ROAD_NAME_KEY = "roadName"
        const val DISTANCE_TO_METERS_KEY = "distanceToMeters"
        const val TIME_TO_MIN_KEY = "timeToMin"
        const val ROAD_SHIELD_INFO_KEY = "roadShieldInfo"
        const val LOCATION_KEY = "location"
    }
}
