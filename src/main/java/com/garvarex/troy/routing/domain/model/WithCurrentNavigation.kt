/*
 * A navigation state holding CurrentNavigationInfo, whose updateInfo returns a T of the same kind
 * carrying the replaced info.
 */
package com.garvarex.troy.routing.domain.model

sealed interface WithCurrentNavigation<out T : NavigationState> {

    fun updateInfo(currentNavigationInfo: CurrentNavigationInfo): T

    val currentNavigationInfo: CurrentNavigationInfo
}
