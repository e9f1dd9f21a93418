/*
 * Turns a map event into the event name and the payload map that travel together over the bridge.
 * Each event type picks its own name constant and builds its own payload. View state and location
 * payloads come from converters that are created once per instance and reused.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.garvarex.troy.routing.domain.model.MapEvent
import com.garvarex.troy.routing.domain.model.MapViewEvent
import com.garvarex.troy.routing.utils.Converter

class MapEventConverter : Converter<MapEvent, Pair<String, WritableMap>> {

    private val mapViewStateConverter = MapViewStateConverter()
    private val mapLocationConverter = MapLocationConverter()

    override fun convertOutbound(
        innerType: MapEvent,
    ): Pair<String, WritableMap> {
        // Name and payload are paired with to, so a caller gets both from one call; for example,
        // MapItemPicked("42") yields ("mapItemPicked", {id: "42"}).
        return when (innerType) {
            is MapEvent.StateUpdated -> STATE_UPDATED_EVENT_NAME to
                    mapViewStateConverter.convertOutbound(innerType.mapViewState)

            is MapEvent.MapPoiPressed -> MAP_POI_PRESSED_EVENT_NAME to
                    mapLocationConverter.convertOutbound(innerType.location)

            is MapEvent.MapItemPicked -> MAP_ITEM_PICKED_EVENT_NAME to
                    createItemPickedPayload(innerType.itemId)

            is MapViewEvent.NativeError -> NATIVE_ERROR_EVENT_NAME to
                    Arguments.createMap().apply {
                        // Only the error's name is sent, under the reason key, not the error
                        // object itself.
                        putString(REASON_KEY, innerType.error.name)
                    }
        }
    }

    private fun createItemPickedPayload(itemId: String): WritableMap {
        return Arguments.createMap().apply {
            putString(ITEM_ID_KEY, itemId)
        }
    }

    companion object {
        const val STATE_UPDATED_EVENT_NAME = "viewStateUpdated"
        const val MAP_POI_PRESSED_EVENT_NAME = "mapPoiPressed"
        const val MAP_ITEM_PICKED_EVENT_NAME = "mapItemPicked"
        const val NATIVE_ERROR_EVENT_NAME = "nativeError"

        const val ITEM_ID_KEY = "id"
        const val REASON_KEY = "reason"
    }
}
