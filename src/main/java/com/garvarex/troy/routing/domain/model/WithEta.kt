/*
 * Sealed interface for models exposing timeToMin as a Long.
 */
package com.garvarex.troy.routing.domain.model

sealed interface WithEta {
    val timeToMin: Long
}
