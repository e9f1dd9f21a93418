package com.garvarex.troy.routing.domain.model

import com.garvarex.troy.routing.domain.types.Color

/**
 * A representation of color for a line.
 */
sealed interface LineColor {
    /**
     * Represents a color of a line to be rendered based on traffic speed.
     *
     * @property smoothingWindow A number of points used to smoothen the traffic speed color
     * transitions.
     *
     * @property colorsForDelay Specifies colors for each traffic delay level to display.
     */
    data class Traffic(val smoothingWindow: Int, val colorsForDelay: Map<TrafficDelayLevel, Color>) :
        LineColor

    /**
     * Represents a color of a line to be rendered using single color.
     *
     * @param fill Represents the fill color.
     */
    data class Solid(val fill: Color) : LineColor
}
