/*
 * Nine text anchor positions: CENTER plus the eight surrounding directions.
 */
package com.garvarex.troy.routing.domain.model

enum class TextPlacement {
    CENTER,
    TOP,
    TOP_RIGHT,
    RIGHT,
    BOTTOM_RIGHT,
    BOTTOM,
    BOTTOM_LEFT,
    LEFT,
    TOP_LEFT,
}
