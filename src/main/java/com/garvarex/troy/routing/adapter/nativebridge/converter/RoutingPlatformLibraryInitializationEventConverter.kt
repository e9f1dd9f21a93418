/*
 * Serializes a library initialization event into a bridge map whose "type" is starting, success or
 * failure. Only a failure carries extra data, its reason string.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.LibraryInitializationEvent
import com.garvarex.troy.routing.utils.Converter

class RoutingPlatformLibraryInitializationEventConverter : Converter<LibraryInitializationEvent, ReadableMap> {
    companion object {
        const val TYPE_KEY = "type"
        const val FAILURE_REASON_KEY = "failureReason"

        const val STARTING_TYPE = "starting"
        const val SUCCESS_TYPE = "success"
        const val FAILURE_TYPE = "failure"
    }

    override fun convertOutbound(innerType: LibraryInitializationEvent): ReadableMap {
        return Arguments.createMap().apply {
            when (innerType) {
                is LibraryInitializationEvent.Failure -> {
                    putString(TYPE_KEY, FAILURE_TYPE)
                    // For example, a failure with reason "no license" becomes {type: failure,
                    // failureReason: no license}.
                    putString(FAILURE_REASON_KEY, innerType.failureReason)
                }
                // Success and Starting are matched by equality as objects with no fields. Their
                // maps hold only the type key.
                LibraryInitializationEvent.Success -> putString(TYPE_KEY, SUCCESS_TYPE)
                LibraryInitializationEvent.Starting -> putString(TYPE_KEY, STARTING_TYPE)
            }
        }
    }
}
