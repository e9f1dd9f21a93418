/*
 * Implementations expose a reason, an active flag and a Long timestamp.
 */
package com.garvarex.troy.routing.domain.model

interface DriverNavigationNotification {
    val reason: DriverNavigationNotificationReason
    val active: Boolean
    val timestamp: Long
}
