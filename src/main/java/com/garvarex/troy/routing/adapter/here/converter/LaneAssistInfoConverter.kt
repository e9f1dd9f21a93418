/*
 * Turns a HERE navigation Lane into the domain LaneAssistInfo used for lane guidance.
 * convertInbound translates the lane's directions into domain categories and maps the
 * recommendation state. It then marks each category active or inactive, first by matching it
 * against the lane's directions on route and, when none match, by whether the whole lane is highly
 * recommended. The private helpers each do one of those steps, and only convertInbound is
 * overridden here.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.navigation.Lane
import com.here.sdk.navigation.LaneDirection
import com.here.sdk.navigation.LaneRecommendationState
import com.garvarex.troy.routing.adapter.here.util.isBicycleOnly
import com.garvarex.troy.routing.domain.model.LaneAssistCategoryActiveState
import com.garvarex.troy.routing.domain.model.LaneAssistDirection
import com.garvarex.troy.routing.domain.model.LaneAssistDirectionCategory
import com.garvarex.troy.routing.domain.model.LaneAssistInfo
import com.garvarex.troy.routing.domain.model.LaneAssistRecommendationState
import com.garvarex.troy.routing.utils.AndroidLogger
import com.garvarex.troy.routing.utils.Converter

internal class LaneAssistInfoConverter : Converter<LaneAssistInfo?, Lane> {

    private val log = AndroidLogger("[TroyRouting][LaneAssistInfoConverter]")

    init {
        log.v("init")
    }

    /**
     * Returns null only for bicycle-only lanes. Every other lane yields an info object, and its
     * category list may be empty if none of its directions is one of the nine handled below.
     */
    override fun convertInbound(outerType: Lane): LaneAssistInfo? {
        val laneDirections = mutableListOf<LaneAssistDirectionCategory>()

        // bicycle-only lanes get no lane assist info
        if (outerType.isBicycleOnly()) return null

        // Each HERE direction is compared by identity against nine values, and any other direction
        // is dropped. Input order is kept, and a repeated direction gives a repeated category.
        // QUITE_LEFT and QUITE_RIGHT become plain LEFT and RIGHT.
        for (laneDirection in outerType.directions) {
            if (laneDirection === LaneDirection.SLIGHT_LEFT) {
                laneDirections.add(LaneAssistDirectionCategory.SLIGHTLY_LEFT)
            }
            if (laneDirection === LaneDirection.QUITE_LEFT) {
                laneDirections.add(LaneAssistDirectionCategory.LEFT)
            }
            if (laneDirection === LaneDirection.HARD_LEFT) {
                laneDirections.add(LaneAssistDirectionCategory.HARD_LEFT)
            }
            if (laneDirection === LaneDirection.U_TURN_LEFT) {
                laneDirections.add(LaneAssistDirectionCategory.U_TURN_LEFT)
            }
            if (laneDirection === LaneDirection.STRAIGHT) {
                laneDirections.add(LaneAssistDirectionCategory.STRAIGHT)
            }
            if (laneDirection === LaneDirection.U_TURN_RIGHT) {
                laneDirections.add(LaneAssistDirectionCategory.U_TURN_RIGHT)
            }
            if (laneDirection === LaneDirection.HARD_RIGHT) {
                laneDirections.add(LaneAssistDirectionCategory.HARD_RIGHT)
            }
            if (laneDirection === LaneDirection.QUITE_RIGHT) {
                laneDirections.add(LaneAssistDirectionCategory.RIGHT)
            }
            if (laneDirection === LaneDirection.SLIGHT_RIGHT) {
                laneDirections.add(LaneAssistDirectionCategory.SLIGHTLY_RIGHT)
            }
        }

        // Any state other than the two recommended ones becomes NOT_RECOMMENDED.
        val recommendationState = when (outerType.recommendationState) {
            LaneRecommendationState.HIGHLY_RECOMMENDED -> LaneAssistRecommendationState.HIGHLY_RECOMMENDED
            LaneRecommendationState.RECOMMENDED -> LaneAssistRecommendationState.RECOMMENDED
            else -> LaneAssistRecommendationState.NOT_RECOMMENDED
        }

        // Route-based marking wins whenever at least one category is active. Example: directions
        // QUITE_LEFT and STRAIGHT, with only STRAIGHT on route, give LEFT inactive and STRAIGHT
        // active, and that list is returned.
        val detailedList = hereLaneToDirectionMap(laneDirections, outerType)
        if (detailedList.any {
                it.activeState != LaneAssistCategoryActiveState.INACTIVE
            }
        ) return LaneAssistInfo(
            laneAssistDirections = detailedList,
            laneAssistRecommendationState = recommendationState
        )
        // Reached when no direction lies on the route, including when the directions list is
        // empty. Example: the same two directions with nothing on route give both LEFT and
        // STRAIGHT active on a HIGHLY_RECOMMENDED lane, and both inactive on a RECOMMENDED one.
        return LaneAssistInfo(
            laneAssistDirections = simpleCategoryToDirectionMap(
                laneDirectionCategories = laneDirections,
                laneAssistRecommendationState = recommendationState
            ),
            laneAssistRecommendationState = recommendationState
        )
    }

    /**
     * Inverse of the mapping in the convertInbound loop, used to look up a category in
     * directionsOnRoute. The two must stay in step, or route matching marks the wrong categories.
     * The when is exhaustive, so a new category will not compile until it is mapped here.
     */
    private fun LaneAssistDirectionCategory.toLaneDirection(): LaneDirection {
        return when (this) {
            LaneAssistDirectionCategory.SLIGHTLY_LEFT -> LaneDirection.SLIGHT_LEFT
            LaneAssistDirectionCategory.LEFT -> LaneDirection.QUITE_LEFT
            LaneAssistDirectionCategory.HARD_LEFT -> LaneDirection.HARD_LEFT
            LaneAssistDirectionCategory.U_TURN_LEFT -> LaneDirection.U_TURN_LEFT
            LaneAssistDirectionCategory.STRAIGHT -> LaneDirection.STRAIGHT
            LaneAssistDirectionCategory.U_TURN_RIGHT -> LaneDirection.U_TURN_RIGHT
            LaneAssistDirectionCategory.HARD_RIGHT -> LaneDirection.HARD_RIGHT
            LaneAssistDirectionCategory.RIGHT -> LaneDirection.QUITE_RIGHT
            LaneAssistDirectionCategory.SLIGHTLY_RIGHT -> LaneDirection.SLIGHT_RIGHT
        }
    }

    /**
     * Marks each category ACTIVE when its HERE direction is in the lane's directionsOnRoute, and
     * INACTIVE otherwise. The output keeps the input order and length.
     */
    private fun hereLaneToDirectionMap(
        laneDirectionCategories: List<LaneAssistDirectionCategory>,
        lane: Lane
    ): List<LaneAssistDirection> {
        return laneDirectionCategories.map {
            LaneAssistDirection(
                category = it,
                activeState = if (lane.directionsOnRoute.contains(it.toLaneDirection())) {
                    LaneAssistCategoryActiveState.ACTIVE
                } else {
                    LaneAssistCategoryActiveState.INACTIVE
                }
            )
        }
    }

    /**
     * Fallback marking that ignores the route and gives every category the same state.
     */
    private fun simpleCategoryToDirectionMap(
        laneDirectionCategories: List<LaneAssistDirectionCategory>,
        laneAssistRecommendationState: LaneAssistRecommendationState,
    ): List<LaneAssistDirection> {
        return laneDirectionCategories.map {
            LaneAssistDirection(
                category = it,
                // only directions of a highly recommended lane are marked active
                activeState = if (laneAssistRecommendationState == LaneAssistRecommendationState.HIGHLY_RECOMMENDED) {
                    LaneAssistCategoryActiveState.ACTIVE
                } else {
                    LaneAssistCategoryActiveState.INACTIVE
                }
            )
        }
    }
}
