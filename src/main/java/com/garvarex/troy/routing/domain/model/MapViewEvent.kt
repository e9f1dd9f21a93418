/*
 * Sealed family of map view events; NativeError carries a MapViewError.
 */
package com.garvarex.troy.routing.domain.model

sealed interface MapViewEvent : MapEvent {
    data class NativeError(val error: MapViewError): MapViewEvent
}
