/*
 * Sealed interface for models that carry a GPSCoordinate location.
 */
package com.garvarex.troy.routing.domain.model

sealed interface WithLocation {
    val location: GPSCoordinate
}
