/*
 * Holds a map image's size and its optional template, pixel data, image data and format.
 */
package com.garvarex.troy.routing.domain.model

/**
 * Only width and height are required; the other fields default to null.
 */
data class MapImage(
    /** The width of the image item. */
    val width: Double,

    /** The height of the image item. */
    val height: Double,

    /** Template model used for creating specialized image items. */
    val template: MapImageTemplate? = null,

    /** Pixel data for the map image item. */
    val pixelData: String? = null,

    /** Image data for the map image item. */
    val imageData: String? = null,

    /** The format used for the image data. */
    val imageFormat: ImageFormat? = null
)
