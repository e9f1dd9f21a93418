/*
 * Bundles five independent status values into one immutable snapshot of the routing platform:
 * library startup, position listening, navigation, location permission and tracking consent;
 * updates go through the data class copy.
 */
package com.garvarex.troy.routing.domain.model

data class RoutingPlatformState(
    val libraryInitializationState: LibraryInitializationState,
    val positionListeningState: PositionListeningState,
    val navigationState: NavigationState,
    val userLocationPermissions: UserAllowanceState,
    val userTrackingConsent: UserAllowanceState,
) {
    companion object {
        /**
         * The starting state before anything has run: nothing initialized, not navigating, and
         * neither permission nor consent checked yet.
         */
        fun defaultRoutingPlatformState() =
            RoutingPlatformState(
                LibraryInitializationState.NotInitialized,
                PositionListeningState.NotInitialized,
                NavigationState.NotNavigating,
                UserAllowanceState.NotChecked,
                UserAllowanceState.NotChecked,
            )
    }
}
