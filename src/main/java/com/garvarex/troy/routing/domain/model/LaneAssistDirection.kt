/*
 * Pairs one lane's direction category with whether it is active.
 */
package com.garvarex.troy.routing.domain.model

data class LaneAssistDirection(val category: LaneAssistDirectionCategory, val activeState: LaneAssistCategoryActiveState)
