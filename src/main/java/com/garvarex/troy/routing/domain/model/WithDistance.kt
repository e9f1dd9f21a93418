/*
 * Sealed interface for models exposing distanceToMeters as an Int.
 */
package com.garvarex.troy.routing.domain.model

sealed interface WithDistance {
    val distanceToMeters: Int
}
