/*
 * Builds the bridge map for the current navigation state. Each nested value (destination, next
 * maneuver, lane assist, position and speed) goes to the converter held as a field for it, and the
 * result is stored under the companion keys.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.CurrentNavigationInfo
import com.garvarex.troy.routing.utils.Converter

class CurrentNavigationInfoConverter :
    Converter<CurrentNavigationInfo, ReadableMap> {
    private val gpsCoordinateConverter = GPSCoordinateConverter()
    private val destinationInfoConverter = DestinationInfoConverter()
    private val maneuverInfoConverter = ManeuverInfoConverter()
    private val laneAssistInfoConverter = LaneAssistInfoConverter()
    private val speedInfoConverter = SpeedInfoConverter()

    override fun convertOutbound(innerType: CurrentNavigationInfo): ReadableMap {
        val map = Arguments.createMap()

        map.putInt(MANEUVER_INDEX_KEY, innerType.maneuverIndex)
        map.putMap(
            DESTINATION_INFO_KEY,
            destinationInfoConverter.convertOutbound(innerType.destinationInfo)
        )
        map.putMap(
            NEXT_MANEUVER_KEY,
            maneuverInfoConverter.convertOutbound(innerType.nextManeuverInfo)
        )
        // Lane assist info is stored as an array rather than a map, matching the shape its
        // converter returns.
        map.putArray(
            NEXT_MANEUVER_VIEW_LANE_ASSIST_INFO_KEY,
            laneAssistInfoConverter.convertOutbound(innerType.nextManeuverViewLaneAssistInfo)
        )
        // currentPosition is the only optional value here: when it is null the key is left out
        // rather than written as null, so the map simply lacks it.
        innerType.currentPosition?.let {
            map.putMap(CURRENT_POSITION_KEY, gpsCoordinateConverter.convertOutbound(it))
        }
        map.putMap(SPEED_INFO_KEY, speedInfoConverter.convertOutbound(innerType.speedInfo))

        return map
    }

    companion object {
        const val MANEUVER_INDEX_KEY = "maneuverIndex"
        const val DESTINATION_INFO_KEY = "destinationInfo"
        const val CURRENT_POSITION_KEY = "currentPosition"
        const val NEXT_MANEUVER_KEY = "nextManeuverInfo"
        const val NEXT_MANEUVER_VIEW_LANE_ASSIST_INFO_KEY = "nextManeuverViewLaneAssistInfo"
        const val SPEED_INFO_KEY = "speedInfo"
    }
}
