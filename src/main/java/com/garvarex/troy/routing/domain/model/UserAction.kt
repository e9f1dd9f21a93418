/*
 * Models the navigation actions a user can take as a sealed set, so a when expression can cover
 * every case without an else branch.
 */
package com.garvarex.troy.routing.domain.model

sealed interface UserAction {

    object StartNoRouteNavMode : UserAction
    /**
     * Of these actions, only accepting a route carries data: whether to simulate, and at what
     * speed factor.
     */
    data class AcceptCurrentRoute(val simulate: Boolean, val simulatorSpeedFactor: Double) :
        UserAction

    object PauseSimulation : UserAction
    object ResumeSimulation : UserAction
    object CompleteArrival : UserAction
    object CancelOngoingNavigation : UserAction
    object DeclineCurrentRoute : UserAction

}
