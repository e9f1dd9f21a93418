/*
 * Maps the HERE SDK railway crossing type to the strings the JS side expects, in the outbound
 * direction only.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.here.sdk.routing.RouteRailwayCrossingType
import com.garvarex.troy.routing.utils.Converter

/**
 * Converts RouteRailwayCrossingType to string values expected by React Native JS
 * Maps HERE SDK RouteRailwayCrossingType enum values to string representations
 * with JavaScript-compatible naming conventions.
 */
class RailwayCrossingProtectionLevelConverter : Converter<RouteRailwayCrossingType, String> {

    override fun convertOutbound(innerType: RouteRailwayCrossingType): String {
        // The when has no else branch. If the SDK enum gains a value, this stops compiling until a
        // string is chosen for it.
        return when (innerType) {
            RouteRailwayCrossingType.PROTECTED_WITH_BARRIER -> PROTECTED_WITH_BARRIER
            RouteRailwayCrossingType.UNPROTECTED_WITH_BARRIER -> UNPROTECTED_WITH_BARRIER
            RouteRailwayCrossingType.UNKNOWN -> UNKNOWN
        }
    }

    /**
     * JS compares against these exact strings, so renaming one changes the bridge contract.
     */
    companion object {
        const val PROTECTED_WITH_BARRIER = "protectedWithBarrier"
        const val UNPROTECTED_WITH_BARRIER = "unprotectedWithBarrier"
        const val UNKNOWN = "unknown"
    }
}
