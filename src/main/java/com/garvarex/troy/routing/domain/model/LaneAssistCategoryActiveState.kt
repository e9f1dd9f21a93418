/*
 * Two-valued flag telling whether a lane direction is currently active.
 */
package com.garvarex.troy.routing.domain.model

enum class LaneAssistCategoryActiveState {
    ACTIVE, INACTIVE
}
