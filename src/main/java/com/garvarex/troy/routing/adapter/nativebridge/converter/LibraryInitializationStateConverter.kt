/*
 * Translates the library initialization state between its domain form and a React Native bridge
 * map, tagging each variant with a string under the type key. Only the failed variant carries
 * extra data, an error string. Both directions must therefore agree on both keys for a state to
 * survive a round trip.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.LibraryInitializationState
import com.garvarex.troy.routing.utils.Converter

class LibraryInitializationStateConverter : Converter<LibraryInitializationState, ReadableMap> {

    override fun convertOutbound(innerType: LibraryInitializationState): ReadableMap {
        return Arguments.createMap().apply {
            // For example, Failed("x") becomes {type: "failed", error: "x"}, which convertInbound
            // turns back into Failed("x").
            when (innerType) {
                is LibraryInitializationState.NotInitialized -> putString(TYPE_KEY, NOT_INITIALIZED_TYPE)
                is LibraryInitializationState.Initialized -> putString(TYPE_KEY, INITIALIZED_TYPE)
                is LibraryInitializationState.Failed -> {
                    putString(TYPE_KEY, FAILED_TYPE)
                    putString(ERROR_KEY, innerType.error)
                }
            }
        }
    }

    override fun convertInbound(outerType: ReadableMap): LibraryInitializationState {
        // A missing or null type throws here, through the non-null assertion, rather than reaching
        // the unknown-type branch below.
        val typeKey = outerType.getString(TYPE_KEY)!!

        return when (typeKey) {
            INITIALIZED_TYPE -> LibraryInitializationState.Initialized
            NOT_INITIALIZED_TYPE -> LibraryInitializationState.NotInitialized
            FAILED_TYPE -> LibraryInitializationState.Failed(
                error = outerType.getString(ERROR_KEY)!!
            )
            else -> throw IllegalArgumentException("Unknown LibraryInitializationStatus type")
        }
    }

    companion object {
        const val TYPE_KEY = "type"
        const val NOT_INITIALIZED_TYPE = "notInitialized"
        const val INITIALIZED_TYPE = "initialized"
        const val FAILED_TYPE = "failed"

        const val ERROR_KEY = "error"
    }
}
