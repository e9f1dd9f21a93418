/*
 * Groups the lanes' direction entries with one recommendation state for them.
 */
package com.garvarex.troy.routing.domain.model

data class LaneAssistInfo(val laneAssistDirections: List<LaneAssistDirection>, val laneAssistRecommendationState: LaneAssistRecommendationState)
