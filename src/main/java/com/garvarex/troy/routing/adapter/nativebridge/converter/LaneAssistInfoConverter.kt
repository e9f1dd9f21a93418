/*
 * Serializes lane assist info for the bridge as an array holding one map per lane, in list order.
 * Each map holds a nested array of direction maps and a recommendation state, with categories and
 * states written by name. An empty list yields an empty array.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.garvarex.troy.routing.domain.model.LaneAssistInfo
import com.garvarex.troy.routing.utils.Converter

class LaneAssistInfoConverter : Converter<List<LaneAssistInfo>, ReadableArray> {

    companion object {
        const val LANE_ASSIST_DIRECTIONS_KEY = "laneAssistDirections"
        const val LANE_ASSIST_DIRECTION_CATEGORY_KEY = "category"
        const val LANE_ASSIST_DIRECTION_ACTIVE_STATE_KEY = "activeState"
        const val LANE_ASSIST_RECOMMENDATION_KEY = "laneAssistRecommendationState"
    }

    override fun convertOutbound(innerType: List<LaneAssistInfo>): ReadableArray {
        val outputArray = Arguments.createArray()

        innerType.forEach {
            val element = Arguments.createMap()

            val laneAssistDirectionsArray = Arguments.createArray()
            // Each direction becomes {category: <category name>, activeState: <state name>}. A
            // lane with no directions still gets an empty laneAssistDirections array rather than a
            // missing key.
            it.laneAssistDirections.forEach { laneAssistDirection ->
                val laneAssistDirectionElement = Arguments.createMap()
                laneAssistDirectionElement.putString(
                    LANE_ASSIST_DIRECTION_CATEGORY_KEY,
                    laneAssistDirection.category.name
                )
                laneAssistDirectionElement.putString(
                    LANE_ASSIST_DIRECTION_ACTIVE_STATE_KEY,
                    laneAssistDirection.activeState.name
                )

                laneAssistDirectionsArray.pushMap(laneAssistDirectionElement)
            }
            element.putArray(LANE_ASSIST_DIRECTIONS_KEY, laneAssistDirectionsArray)

            // The recommendation state sits beside the directions array in the lane map, not
            // inside each direction.
            element.putString(
                LANE_ASSIST_RECOMMENDATION_KEY,
                it.laneAssistRecommendationState.name
            )

            outputArray.pushMap(element)
        }

        return outputArray
    }
}
