/*
 * Pairs the routing state map with the fixed event name "RoutingStateUpdate", so callers get the
 * event name and its payload together.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.RoutingPlatformState
import com.garvarex.troy.routing.utils.Converter

class RoutingPlatformStateJSEventConverter : Converter<RoutingPlatformState, Pair<String, ReadableMap>> {
    private val routingPlatformStateConverter = RoutingPlatformStateConverter()

    override fun convertOutbound(innerType: RoutingPlatformState): Pair<String, ReadableMap> {
        // Every conversion uses the same event name; only the payload map changes from call to
        // call.
        return EVENT_TYPE to routingPlatformStateConverter.convertOutbound(innerType)
    }

    companion object {
        const val EVENT_TYPE = "RoutingStateUpdate"
    }
}
