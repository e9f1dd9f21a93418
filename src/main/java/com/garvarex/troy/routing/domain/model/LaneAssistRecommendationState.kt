/*
 * Three-level lane recommendation, from highly recommended down to not recommended.
 */
package com.garvarex.troy.routing.domain.model

/**
 * Recommendation state for the lanes.
 */
enum class LaneAssistRecommendationState {
    HIGHLY_RECOMMENDED, RECOMMENDED, NOT_RECOMMENDED
}
