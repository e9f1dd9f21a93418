/*
 * Serializes routing platform events into bridge maps, one direction only: domain to map. Every
 * map gets a "type" string naming the event kind. A native error puts its reason directly beside
 * the type. Library initialization and navigation events nest their own converter's map under an
 * "event" key.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.RoutingPlatformEvent
import com.garvarex.troy.routing.utils.Converter

class RoutingPlatformEventConverter : Converter<RoutingPlatformEvent, ReadableMap> {
    companion object {
        const val TYPE_KEY = "type"
        const val ERROR_REASON_KEY = "errorReason"
        /**
         * Both nested-event keys are the same string, "event". Only one branch runs per event, so
         * they never collide within a map.
         */
        const val LIBRARY_INIT_EVENT_KEY = "event"
        const val NAVIGATION_EVENT_KEY = "event"

        const val NATIVE_ERROR_TYPE = "nativeErrorEvent"
        const val LIBRARY_INITIALIZATION_TYPE = "libraryInitializationEvent"
        const val NAVIGATION_TYPE = "navigationEvent"
    }

    /**
     * These nested converters are held for the lifetime of this converter and shared by every
     * call.
     */
    private val libraryInitConverter = RoutingPlatformLibraryInitializationEventConverter()
    private val navigationConverter = RoutingPlatformNavigationEventConverter()

    override fun convertOutbound(innerType: RoutingPlatformEvent): ReadableMap {
        return Arguments.createMap().apply {
            when (innerType) {
                is RoutingPlatformEvent.NativeError -> {
                    putString(TYPE_KEY, NATIVE_ERROR_TYPE)
                    // The reason string is copied as is, with no nested map. For example, a reason
                    // "timeout" gives {type: nativeErrorEvent, errorReason: timeout}.
                    putString(ERROR_REASON_KEY, innerType.errorReason)
                }
                is RoutingPlatformEvent.LibraryInitialization -> {
                    putString(TYPE_KEY, LIBRARY_INITIALIZATION_TYPE)
                    putMap(LIBRARY_INIT_EVENT_KEY, libraryInitConverter.convertOutbound(innerType.event))
                }
                is RoutingPlatformEvent.Navigation -> {
                    putString(TYPE_KEY, NAVIGATION_TYPE)
                    putMap(NAVIGATION_EVENT_KEY, navigationConverter.convertOutbound(innerType.event))
                }
            }
        }
    }

}
