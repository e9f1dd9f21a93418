/*
 * Enumerates the supported image formats: raster PNG and vector SVG.
 */
package com.garvarex.troy.routing.domain.model

enum class ImageFormat {
    PNG,
    SVG
}
