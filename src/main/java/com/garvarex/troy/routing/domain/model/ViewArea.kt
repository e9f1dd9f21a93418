/*
 * Area of the view: either the whole screen or a rectangle spanned by two anchors.
 */
package com.garvarex.troy.routing.domain.model

sealed interface ViewArea {

    object EntireScreen : ViewArea

    data class Rectangle(
        val topLeft: Anchor,
        val bottomRight: Anchor
    ) : ViewArea
}
