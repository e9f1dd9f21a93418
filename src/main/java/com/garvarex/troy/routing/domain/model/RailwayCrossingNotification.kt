/*
 * A driver navigation notification whose reason is narrowed to the railway-crossing case.
 */
package com.garvarex.troy.routing.domain.model

data class RailwayCrossingNotification(
    override val active: Boolean,
    override val timestamp: Long,
    override val reason: DriverNavigationNotificationReason.RailwayCrossing
) : DriverNavigationNotification
