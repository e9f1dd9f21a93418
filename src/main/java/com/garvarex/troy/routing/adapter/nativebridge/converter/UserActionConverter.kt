/*
 * Converts user navigation actions between bridge maps keyed by "type" and the UserAction
 * variants, using the same type strings in both directions. Only accepting a route carries extra
 * data: the simulate flag and the speed factor. Every other variant is identified by its type
 * string alone.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.UserAction
import com.garvarex.troy.routing.utils.Converter

class UserActionConverter : Converter<UserAction, ReadableMap> {

    /**
     * The !! makes a missing or null "type" throw before dispatch, and an unrecognised value
     * reaches the else branch. For example, {"type": "acceptCurrentRoute", "simulate": true,
     * "simulatorSpeedFactor": 2.0} yields AcceptCurrentRoute(simulate = true, simulatorSpeedFactor
     * = 2.0).
     */
    override fun convertInbound(outerType: ReadableMap): UserAction = when(val type = outerType.getString(TYPE_KEY)!!) {
        // Both extra keys are read without hasKey, so an accept map must always include them, even
        // when simulation is off.
        ACCEPT_CURRENT_ROUTE -> UserAction.AcceptCurrentRoute(
            simulate = outerType.getBoolean(SIMULATE_KEY),
            simulatorSpeedFactor = outerType.getDouble(SIMULATOR_SPEED_FACTOR_KEY),
        )
        DECLINE_CURRENT_ROUTE -> UserAction.DeclineCurrentRoute
        CANCEL_ONGOING_NAVIGATION -> UserAction.CancelOngoingNavigation
        COMPLETE_ARRIVAL -> UserAction.CompleteArrival
        START_NO_ROUTE_NAV_MODE -> UserAction.StartNoRouteNavMode
        PAUSE_SIMULATION -> UserAction.PauseSimulation
        RESUME_SIMULATION -> UserAction.ResumeSimulation
        else -> throw IllegalArgumentException("Unknown UserAction type")
    }

    override fun convertOutbound(innerType: UserAction): ReadableMap {
        val map = Arguments.createMap()
        // Each branch writes the constant that convertInbound matches on, so an action sent out
        // and read back gives the same variant. Only AcceptCurrentRoute adds more keys.
        when (innerType) {
            is UserAction.AcceptCurrentRoute -> {
                map.putString(TYPE_KEY, ACCEPT_CURRENT_ROUTE)
                map.putBoolean(SIMULATE_KEY, innerType.simulate)
                map.putDouble(SIMULATOR_SPEED_FACTOR_KEY, innerType.simulatorSpeedFactor)
            }
            is UserAction.DeclineCurrentRoute -> map.putString(TYPE_KEY, DECLINE_CURRENT_ROUTE)
            is UserAction.CancelOngoingNavigation-> map.putString(TYPE_KEY, CANCEL_ONGOING_NAVIGATION)
            is UserAction.CompleteArrival-> map.putString(TYPE_KEY, COMPLETE_ARRIVAL)
            is UserAction.StartNoRouteNavMode-> map.putString(TYPE_KEY, START_NO_ROUTE_NAV_MODE)
            is UserAction.PauseSimulation-> map.putString(TYPE_KEY, PAUSE_SIMULATION)
            is UserAction.ResumeSimulation -> map.putString(TYPE_KEY, RESUME_SIMULATION)
        }
        return map
    }

    companion object {
        const val TYPE_KEY = "type"
        const val SIMULATE_KEY = "simulate"
        const val SIMULATOR_SPEED_FACTOR_KEY = "simulatorSpeedFactor"
        const val ACCEPT_CURRENT_ROUTE = "acceptCurrentRoute"
        const val DECLINE_CURRENT_ROUTE = "declineCurrentRoute"
        const val CANCEL_ONGOING_NAVIGATION = "cancelOngoingNavigation"
        const val COMPLETE_ARRIVAL = "completeArrival"
        const val START_NO_ROUTE_NAV_MODE = "startNoRouteNavMode"
        const val PAUSE_SIMULATION = "pauseSimulation"
        const val RESUME_SIMULATION = "resumeSimulation"
    }
}
