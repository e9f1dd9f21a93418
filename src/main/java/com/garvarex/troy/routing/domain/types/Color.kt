/*
 * Holds an RGB color with 0-255 channels and a 0-1 alpha, converts it to HERE and Android color
 * objects, and parses color strings.
 */
package com.garvarex.troy.routing.domain.types

data class Color(
    val r: Int,
    val g: Int,
    val b: Int,
    val a: Float = 1f
) {
    /**
     * Both conversions divide each channel by 255, so r = 255 becomes 1.0 and r = 0 becomes 0.0.
     */
    val asHEREColor: com.here.sdk.core.Color get() = com.here.sdk.core.Color.valueOf(r / 255f, g / 255f, b / 255f, a)

    val asAndroidColor: android.graphics.Color get() = android.graphics.Color.valueOf(r / 255f, g / 255f, b / 255f, a)

    companion object {
        fun fromColorString(colorString: String?): Color? {
            return try {
                if (colorString.isNullOrEmpty()) return null // quick guard
                // Android parseColor expects alpha first, so "#FF000080" is reordered to
                // "#80FF0000"; strings of any other length pass through unchanged.
                val parsedColorString = if (colorString.length == 9 && colorString.startsWith("#")) {
                    // "#RRGGBBAA": move the trailing alpha to the front for parseColor
                    val color = colorString.substring(1, 7)
                    val alpha = colorString.substring(7, 9)
                    "#$alpha$color"
                } else colorString
                val color = android.graphics.Color.parseColor(parsedColorString)
                // Shifting and masking the ARGB int gives r = 255, g = 0, b = 0 and alpha 0x80 /
                // 255, about 0.5, for the example above.
                return Color(
                    color.shr(16).and(0xff),
                    color.shr(8).and(0xff),
                    color.and(0xff),
                    color.shr(24).and(0xff).div(255f)
                )
            } catch (e: Exception) {
                // Any parse failure returns null, just as null or empty input does.
                null
            }
        }
    }
}
