package com.garvarex.troy.routing.domain.model

/**
 * Represents the customizable style of a polyline. The style determines various properties
 * of the polyline and the way it's getting rendered on the map.
 */
sealed interface LineStyle {
    /**
     * Line color style.
     */
    val color: LineColor

    /**
     * Specifies the width of the line in display pixels. The line width is visually
     * commensurate to the display pixels, hence, the map zoom in/zoom out action does
     * not affect it.
     */
    val widthPixels: Double

    /**
     * Represents a dashed polyline style.
     *
     * The dash pattern is represented as an alternating sequence of on/off lengths, in a dashed
     * line, each dash line segment is followed by a blank gap segment. For example, a pattern such
     * as 6 pixels, 6 pixels, will give you 6 pixels dash followed by 6 pixels blank space.
     *
     * @param dashLengthPixels Specifies the length of a dash.
     * @param gapLengthPixels Specifies the length of a gap.
     * @param color Specifies the polyline color.
     * @param widthPixels Specifies the width of the polyline in display pixels. The line width is
     * visually commensurate to the display pixels.
     */
    data class Dashed(
        val dashLengthPixels: Double,
        val gapLengthPixels: Double,
        override val color: LineColor,
        override val widthPixels: Double
    ) : LineStyle

    /**
     * Represents a solid polyline style.
     *
     * The polyline line has either flat, round or square edges at its ends.
     *
     * @param capStyle Specifies the end-cap style of the polyline.
     * @param color Specifies the polyline color.
     * @param widthPixels Specifies the width of the polyline in display pixels.
     */
    data class Solid(
        val capStyle: LineCapStyle,
        override val color: LineColor,
        override val widthPixels: Double
    ) : LineStyle
}
