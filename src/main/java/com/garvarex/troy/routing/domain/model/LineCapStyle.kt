package com.garvarex.troy.routing.domain.model

/**
 * A style of line cap.
 */
enum class LineCapStyle {
    /**
     * A cap with round-edge.
     */
    Round,

    /**
     * A cap with square-edge.
     */
    Square,

    /**
     * A cap with flat-edge.
     */
    Butt
}
