/*
 * Wraps each serialized routing event with the single JS event name "RoutingEvent". All event
 * kinds go out under that one name and are told apart by the map's type key.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.RoutingPlatformEvent
import com.garvarex.troy.routing.utils.Converter

class RoutingPlatformEventJSEventConverter : Converter<RoutingPlatformEvent, Pair<String, ReadableMap>> {
    companion object {
        const val EVENT_TYPE = "RoutingEvent"
    }

    private val eventConverter = RoutingPlatformEventConverter()

    override fun convertOutbound(innerType: RoutingPlatformEvent): Pair<String, ReadableMap> {
        return EVENT_TYPE to eventConverter.convertOutbound(innerType)
    }

}
