/*
 * Text styling in which every field is nullable and defaults to null, so any subset can be set;
 * placements holds a list of TextPlacement values.
 */
package com.garvarex.troy.routing.domain.model

import com.garvarex.troy.routing.domain.types.Color

data class TextStyle(
    val textSize: Double? = null,
    val textColor: Color? = null,
    val textOutlineSize: Double? = null,
    val textOutlineColor: Color? = null,
    val placements: List<TextPlacement>? = null,
)
