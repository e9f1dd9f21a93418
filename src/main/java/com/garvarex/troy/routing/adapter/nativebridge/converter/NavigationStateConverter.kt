/*
 * Writes each NavigationState variant into a bridge map tagged with a type string for the JS side.
 * The payloads that belong to a variant, such as proposed routes, destination, maneuvers and
 * current navigation info, come from nested converters. These converters are held as fields and
 * created once per NavigationStateConverter. After the variant branch, two interface checks add
 * identifiers: a state implementing WithNavSession gets a session UUID, and one implementing
 * WithNavRoute gets a route UUID, both as strings. Because those checks run after the when, a
 * variant gains the ids just by implementing the interface, with no change to its branch.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.NavigationState
import com.garvarex.troy.routing.domain.model.WithNavRoute
import com.garvarex.troy.routing.domain.model.WithNavSession
import com.garvarex.troy.routing.utils.Converter

internal class NavigationStateConverter : Converter<NavigationState, ReadableMap> {
    private val destinationInfoConverter = DestinationInfoConverter()
    private val proposedRouteInfoConverter = ProposedRouteInfoConverter()
    private val currentNavigationInfoConverter = CurrentNavigationInfoConverter()
    private val maneuverConverter = ManeuverInfoConverter()

    override fun convertOutbound(innerType: NavigationState): ReadableMap {
        val map = Arguments.createMap()

        // Every branch sets TYPE_KEY first, so the JS side can switch on the type before it reads
        // any other key.
        when (innerType) {
            is NavigationState.NotNavigating -> {
                map.putString(TYPE_KEY, NOT_NAVIGATING_TYPE)
            }

            is NavigationState.NoRouteNavigation -> {
                map.putString(TYPE_KEY, NO_ROUTE_NAVIGATION_TYPE)
            }

            is NavigationState.DisplayingProposedRoute -> {
                map.putString(TYPE_KEY, DISPLAYING_PROPOSED_ROUTE_TYPE)

                // The selected proposal and the full list of proposals are written under separate
                // keys, and both go through the same converter. An empty list still produces an
                // empty array, not a missing key.
                map.putMap(
                    PROPOSED_ROUTE_INFO_KEY,
                    proposedRouteInfoConverter.convertOutbound(innerType.proposedRouteInfo)
                )

                val proposedRoutesInfoArray = Arguments.createArray()
                innerType.proposedRoutesInfo.forEach { info ->
                    proposedRoutesInfoArray.pushMap(proposedRouteInfoConverter.convertOutbound(info))
                }
                map.putArray(PROPOSED_ROUTES_INFO_KEY, proposedRoutesInfoArray)
            }

            is NavigationState.Rerouting -> {
                map.putString(TYPE_KEY, REROUTING_TYPE)
            }

            is NavigationState.StartingNavigation -> {
                map.putString(TYPE_KEY, STARTING_NAVIGATION_TYPE)

                // The destination info and the maneuver array are written together, with the
                // maneuvers kept in the order the state holds them.
                map.putMap(
                    DESTINATION_INFO,
                    destinationInfoConverter.convertOutbound(innerType.destinationInfo)
                )

                val maneuverListArray = Arguments.createArray()
                innerType.maneuvers.forEach { info ->
                    maneuverListArray.pushMap(maneuverConverter.convertOutbound(info))
                }
                map.putArray(MANEUVER_LIST_KEY, maneuverListArray)
            }

            is NavigationState.ActiveNavigation -> {
                map.putString(TYPE_KEY, ACTIVE_NAVIGATION_TYPE)

                map.putMap(
                    CURRENT_NAVIGATION_INFO_KEY,
                    currentNavigationInfoConverter.convertOutbound(
                        innerType.currentNavigationInfo
                    )
                )
            }

            is NavigationState.NewRouteProposal -> {
                // This branch writes current navigation info under the same key as
                // ActiveNavigation, so JS reads progress the same way in both states. It also adds
                // the alternative route under proposedRouteInfo.
                map.putString(TYPE_KEY, NEW_ROUTE_PROPOSAL_TYPE)

                map.putMap(
                    CURRENT_NAVIGATION_INFO_KEY,
                    currentNavigationInfoConverter.convertOutbound(
                        innerType.currentNavigationInfo
                    )
                )

                map.putMap(
                    PROPOSED_ROUTE_INFO_KEY,
                    proposedRouteInfoConverter.convertOutbound(innerType.proposedRouteInfo)
                )
            }

            is NavigationState.Arrival -> {
                map.putString(TYPE_KEY, ARRIVAL_TYPE)
            }

            is NavigationState.RoutingFailure -> {
                map.putString(TYPE_KEY, ROUTING_FAILURE_TYPE)
                // isRetrying is written only for RoutingFailure, and other states never carry this
                // key.
                map.putBoolean(IS_RETRYING_KEY, innerType.isRetrying)
            }

            is NavigationState.SearchingForRoute -> {
                map.putString(TYPE_KEY, SEARCHING_FOR_ROUTE_TYPE)
            }
        }

        (innerType as? WithNavSession)?.let {
            // The UUIDs cross the bridge as their toString() form, because the bridge map stores
            // strings, not UUID objects.
            map.putString(NAV_SESSION_UUID_KEY, it.navSessionUuid.toString())
        }

        (innerType as? WithNavRoute)?.let {
            map.putString(NAV_ROUTE_UUID_KEY, it.navRouteUuid.toString())
        }

        return map
    }

    companion object {
        internal const val NOT_NAVIGATING_TYPE = "notNavigating"
        internal const val NO_ROUTE_NAVIGATION_TYPE = "noRouteNavigation"
        internal const val DISPLAYING_PROPOSED_ROUTE_TYPE = "displayingProposedRoute"
        internal const val REROUTING_TYPE = "rerouting"
        internal const val STARTING_NAVIGATION_TYPE = "startingNavigation"
        internal const val ACTIVE_NAVIGATION_TYPE = "activeNavigation"
        internal const val NEW_ROUTE_PROPOSAL_TYPE = "newRouteProposal"
        internal const val ARRIVAL_TYPE = "arrival"
        internal const val ROUTING_FAILURE_TYPE = "routingFailure"
        internal const val SEARCHING_FOR_ROUTE_TYPE = "searchingForRoute"

        internal const val TYPE_KEY = "type"
        internal const val IS_RETRYING_KEY = "isRetrying"
        internal const val NAV_SESSION_UUID_KEY = "navSessionUuid"
        internal const val NAV_ROUTE_UUID_KEY = "navRouteUuid"
        /**
         * The name has no _KEY suffix, but it is used as a map key just like the other constants.
         */
        internal const val DESTINATION_INFO = "destinationInfo"
        internal const val PROPOSED_ROUTE_INFO_KEY = "proposedRouteInfo"
        internal const val PROPOSED_ROUTES_INFO_KEY = "proposedRoutesInfo"
        internal const val CURRENT_NAVIGATION_INFO_KEY = "currentNavigationInfo"
        internal const val MANEUVER_LIST_KEY = "maneuvers"
    }
}
