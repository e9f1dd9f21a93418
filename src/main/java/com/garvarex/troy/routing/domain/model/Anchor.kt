/*
 * A point inside a view or image, given as fractions of its width (x) and height (y).
 */
package com.garvarex.troy.routing.domain.model

data class Anchor(val x: Double, val y: Double)
