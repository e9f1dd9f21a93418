/*
 * Implements DriverNavigationNotification for truck width limits, narrowing reason to the
 * TruckRestrictionWidth subtype.
 */
package com.garvarex.troy.routing.domain.model

data class TruckRestrictionWidthNotification(
    override val active: Boolean,
    override val timestamp: Long,
    override val reason: DriverNavigationNotificationReason.TruckRestrictionWidth,
) : DriverNavigationNotification
