/*
 * Enumerates lane arrow directions: left turns sharpening to a U-turn, straight, then the right
 * turns mirrored.
 */
package com.garvarex.troy.routing.domain.model

enum class LaneAssistDirectionCategory {
    SLIGHTLY_LEFT,
    LEFT,
    HARD_LEFT,
    U_TURN_LEFT,
    STRAIGHT,
    U_TURN_RIGHT,
    HARD_RIGHT,
    RIGHT,
    SLIGHTLY_RIGHT
}
