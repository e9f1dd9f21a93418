/*
 * Implements DriverNavigationNotification for truck height limits, narrowing reason to the
 * TruckRestrictionHeight subtype.
 */
package com.garvarex.troy.routing.domain.model

data class TruckRestrictionHeightNotification(
    override val active: Boolean,
    override val timestamp: Long,
    override val reason: DriverNavigationNotificationReason.TruckRestrictionHeight,
) : DriverNavigationNotification
