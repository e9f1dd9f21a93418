/*
 * Models each phase of navigation as one state in a sealed hierarchy, so a `when` over
 * NavigationState must cover every case. Every state except NotNavigating carries a session UUID.
 * States tied to a chosen route also carry a route UUID. The two states that track live progress
 * return updated copies through updateInfo instead of being changed in place.
 */
package com.garvarex.troy.routing.domain.model

import java.util.UUID

sealed interface NavigationState {

    /**
     * A singleton, because this state carries no session or data.
     */
    object NotNavigating : NavigationState

    data class NewRouteProposal(
        override val navSessionUuid: UUID,
        override val navRouteUuid: UUID,
        override val currentNavigationInfo: CurrentNavigationInfo,
        val proposedRouteInfo: ProposedRouteInfo
    ) : NavigationState, WithCurrentNavigation<NewRouteProposal>, WithNavSession, WithNavRoute {
        /**
         * The copy keeps the session, route and proposal unchanged and replaces only the current
         * info.
         */
        override fun updateInfo(currentNavigationInfo: CurrentNavigationInfo): NewRouteProposal =
            copy(currentNavigationInfo = currentNavigationInfo)
    }

    /**
     * Has no current navigation info yet, only the destination and the maneuver list.
     */
    data class StartingNavigation(
        override val navSessionUuid: UUID,
        override val navRouteUuid: UUID,
        val destinationInfo: DestinationInfo,
        val maneuvers: List<ManeuverInfo>
    ) : NavigationState, WithNavSession, WithNavRoute

    data class ActiveNavigation(
        override val navSessionUuid: UUID,
        override val navRouteUuid: UUID,
        override val currentNavigationInfo: CurrentNavigationInfo
    ) : NavigationState, WithCurrentNavigation<ActiveNavigation>, WithNavSession, WithNavRoute {
        override fun updateInfo(currentNavigationInfo: CurrentNavigationInfo): ActiveNavigation =
            copy(currentNavigationInfo = currentNavigationInfo)
    }

    data class RoutingFailure(
        override val navSessionUuid: UUID,
        val isRetrying: Boolean
    ) : NavigationState, WithNavSession

    data class SearchingForRoute(
        override val navSessionUuid: UUID
    ) : NavigationState, WithNavSession

    /**
     * Both fields must still be supplied when building this state, even though the single-route
     * field is deprecated.
     */
    data class DisplayingProposedRoute(
        override val navSessionUuid: UUID,
        @Deprecated("Use proposedRoutesInfo instead")
        val proposedRouteInfo: ProposedRouteInfo,
        val proposedRoutesInfo: List<ProposedRouteInfo>
    ) : NavigationState, WithNavSession

    data class Arrival(
        override val navSessionUuid: UUID
    ) : NavigationState, WithNavSession

    data class Rerouting(
        override val navSessionUuid: UUID
    ) : NavigationState, WithNavSession

    data class NoRouteNavigation(
        override val navSessionUuid: UUID
    ) : NavigationState, WithNavSession

}
