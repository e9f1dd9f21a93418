/*
 * Implements DriverNavigationNotification for truck length limits, narrowing reason to the
 * TruckRestrictionLength subtype.
 */
package com.garvarex.troy.routing.domain.model

data class TruckRestrictionLengthNotification(
    override val active: Boolean,
    override val timestamp: Long,
    override val reason: DriverNavigationNotificationReason.TruckRestrictionLength,
) : DriverNavigationNotification
