package com.garvarex.troy.routing.domain.model

/**
 * Events emitted by a map in response to user interactions or state changes.
 */
sealed interface MapEvent {
    /**
     * User picked an item on the existing map view.
     *
     * @property itemId The ID of the picked item.
     */
    data class MapItemPicked internal constructor(val itemId: String) : MapEvent

    /**
     * A "press" event was tagged to an existing point-of-interest on the map.
     *
     * @property location The information about the point of interest that was pressed.
     */
    data class MapPoiPressed(val location: MapLocation) : MapEvent

    /**
     * An error occurred on the native side of the map view.
     *
     * @property error The error type indicating the nature of the failure.
     */
    data class NativeError internal constructor(val error: MapViewError)

    /**
     * Map interaction state has changed.
     *
     * @property mapViewState Reflects whether the user is currently panning or zooming the map.
     */
    data class StateUpdated internal constructor(val mapViewState: MapViewState) : MapEvent
}
