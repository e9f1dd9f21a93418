/*
 * Builds the map sent to JavaScript for the whole RoutingPlatformState. Library initialization,
 * position listening and navigation state become nested maps from their own converters, while
 * location permission and tracking consent become plain strings. Each call reads the five fields
 * of one state and writes each under its companion key.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.RoutingPlatformState
import com.garvarex.troy.routing.utils.Converter

class RoutingPlatformStateConverter : Converter<RoutingPlatformState, ReadableMap> {
    private val libraryInitializationStateConverter = LibraryInitializationStateConverter()
    private val positionListeningStateConverter = PositionListeningStateConverter()
    private val navigationStateConverter = NavigationStateConverter()
    /**
     * One converter serves both permission and consent, because both are written as strings
     * through the same mapping.
     */
    private val userAllowanceStateConverter = UserAllowanceStateConverter()

    override fun convertOutbound(innerType: RoutingPlatformState): ReadableMap {
        return Arguments.createMap().apply {
            putMap(
                LIBRARY_INITIALIZATION_STATE_KEY,
                libraryInitializationStateConverter.convertOutbound(
                    innerType.libraryInitializationState
                )
            )

            putMap(
                POSITION_LISTENING_STATE_KEY,
                positionListeningStateConverter.convertOutbound(
                    innerType.positionListeningState
                )
            )

            putMap(
                NAVIGATION_STATE_KEY,
                navigationStateConverter.convertOutbound(
                    innerType.navigationState
                )
            )

            // Permission and consent come out as strings, unlike the three nested state maps
            // above.
            putString(
                USER_LOCATION_PERMISSIONS_KEY,
                userAllowanceStateConverter.convertOutbound(
                    innerType.userLocationPermissions
                )
            )

            putString(
                USER_TRACKING_CONSENT_KEY,
                userAllowanceStateConverter.convertOutbound(
                    innerType.userTrackingConsent
                )
            )
        }
    }

    companion object {
        const val LIBRARY_INITIALIZATION_STATE_KEY = "libraryInitializationState"
        const val POSITION_LISTENING_STATE_KEY = "positionListeningState"
        const val NAVIGATION_STATE_KEY = "navigationState"
        /**
         * The key text is singular, "userLocationPermission", even though the constant and the
         * field are plural.
         */
        const val USER_LOCATION_PERMISSIONS_KEY = "userLocationPermission"
        const val USER_TRACKING_CONSENT_KEY = "userTrackingConsent"
    }
}
