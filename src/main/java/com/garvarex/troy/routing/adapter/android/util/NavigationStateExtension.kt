/*
 * Decides from the navigation state whether the foreground notification should be shown.
 */
package com.garvarex.troy.routing.adapter.android.util

import com.garvarex.troy.routing.domain.model.NavigationState

fun NavigationState.shouldDisplayForegroundNotification(): Boolean {
    // This when is an expression with no else branch, so adding a state to NavigationState will
    // not compile until it is sorted into true or false here.
    return when (this) {
        is NavigationState.ActiveNavigation, is NavigationState.Arrival, is NavigationState.NewRouteProposal,
        is NavigationState.NoRouteNavigation, is NavigationState.Rerouting, is NavigationState.StartingNavigation -> true
        NavigationState.NotNavigating, is NavigationState.SearchingForRoute, is NavigationState.RoutingFailure,
        is NavigationState.DisplayingProposedRoute -> false
    }
}
