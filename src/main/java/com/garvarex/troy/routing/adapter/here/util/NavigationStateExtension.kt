/*
 * Decides whether a navigation state belongs to an ongoing guidance session.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.garvarex.troy.routing.domain.model.NavigationState

/**
 * Any NavigationState subtype not listed below returns false.
 */
internal fun NavigationState.isNavigating(): Boolean {
    return (
        this is NavigationState.StartingNavigation ||
        this is NavigationState.ActiveNavigation ||
        this is NavigationState.Rerouting ||
        this is NavigationState.NewRouteProposal ||
        this is NavigationState.Arrival
    )
}
