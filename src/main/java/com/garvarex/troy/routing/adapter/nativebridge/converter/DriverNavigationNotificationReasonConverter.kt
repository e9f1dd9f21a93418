/*
 * Names each driver navigation notification reason with a fixed camel-case string for the bridge;
 * the strings are public constants, so other code can compare against the same values.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.garvarex.troy.routing.domain.model.DriverNavigationNotificationReason
import com.garvarex.troy.routing.utils.Converter

class DriverNavigationNotificationReasonConverter : Converter<DriverNavigationNotificationReason, String> {

    companion object {
        const val RAILWAY_CROSSING = "railwayCrossing"
        const val TRUCK_RESTRICTION_HEIGHT = "truckRestrictionHeight"
        const val TRUCK_RESTRICTION_LENGTH = "truckRestrictionLength"
        const val TRUCK_RESTRICTION_WIDTH = "truckRestrictionWidth"
    }

    override fun convertOutbound(innerType: DriverNavigationNotificationReason): String {
        // The when matches on subtype with no else branch, so it compiles only while every subtype
        // is listed; a new reason needs its own constant above and a branch here.
        return when (innerType) {
            is DriverNavigationNotificationReason.RailwayCrossing -> RAILWAY_CROSSING
            is DriverNavigationNotificationReason.TruckRestrictionHeight -> TRUCK_RESTRICTION_HEIGHT
            is DriverNavigationNotificationReason.TruckRestrictionWidth -> TRUCK_RESTRICTION_WIDTH
            is DriverNavigationNotificationReason.TruckRestrictionLength -> TRUCK_RESTRICTION_LENGTH
        }
    }
}
