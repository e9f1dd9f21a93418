/*
 * Maps the four UserAllowanceState values to and from fixed camel-case strings. The same constants
 * are used in both directions, so the values round-trip.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.garvarex.troy.routing.domain.model.UserAllowanceState
import com.garvarex.troy.routing.utils.Converter

class UserAllowanceStateConverter : Converter<UserAllowanceState, String> {

    override fun convertInbound(outerType: String): UserAllowanceState = when(outerType) {
        DENIED -> UserAllowanceState.Denied
        NOT_CHECKED -> UserAllowanceState.NotChecked
        REQUESTING -> UserAllowanceState.Requesting
        GRANTED -> UserAllowanceState.Granted
        else -> throw IllegalArgumentException("Unknown UserAllowanceState type")
    }

    /**
     * As a when expression with no else, this compiles only while every state has a branch, so
     * adding a new state means choosing its string here.
     */
    override fun convertOutbound(innerType: UserAllowanceState): String = when(innerType) {
        UserAllowanceState.NotChecked -> NOT_CHECKED
        UserAllowanceState.Granted -> GRANTED
        UserAllowanceState.Requesting -> REQUESTING
        UserAllowanceState.Denied -> DENIED
    }

    companion object {
        const val NOT_CHECKED = "notChecked"
        const val GRANTED = "granted"
        const val REQUESTING = "requesting"
        const val DENIED = "denied"
    }
}
