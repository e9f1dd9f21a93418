/*
 * A closed set of notification reasons, so a when over them can be exhaustive without an else
 * branch.
 */
package com.garvarex.troy.routing.domain.model

sealed class DriverNavigationNotificationReason {
	/**
	 * Distances here are in meters and restriction sizes in centimeters, both as Double.
	 */
	data class TruckRestrictionHeight(val distanceToMeters: Double, val heightCentimeters: Double): DriverNavigationNotificationReason()
	data class TruckRestrictionWidth(val distanceToMeters: Double, val widthCentimeters: Double): DriverNavigationNotificationReason()
	data class TruckRestrictionLength(val distanceToMeters: Double, val lengthCentimeters: Double): DriverNavigationNotificationReason()
	data class RailwayCrossing(val distanceToMeters: Double): DriverNavigationNotificationReason()
}
