/*
 * Extension functions that change speed data only on navigation states implementing
 * WithCurrentNavigation and hand every other state back unchanged. The JvmName makes them static
 * members of WithCurrentNavigationKt for Java callers.
 */
@file:JvmName("WithCurrentNavigationKt")

package com.garvarex.troy.routing.domain.model

/**
 * Runs update with this state as its receiver only when the state carries navigation info;
 * otherwise the lambda never runs and this is returned.
 */
fun NavigationState.conditionalCurrentNavigationUpdate(update: WithCurrentNavigation<*>.() -> NavigationState) =
    if (this is WithCurrentNavigation<*>) update() else this

/**
 * Copies speedInfo with only speedLimit replaced, so currentSpeed is kept; passing null stores
 * null.
 */
fun NavigationState.updateEffectiveSpeedLimit(newSpeedLimit: Double?) =
    conditionalCurrentNavigationUpdate {
        updateInfo(
            currentNavigationInfo.copy(
                speedInfo = currentNavigationInfo.speedInfo.copy(
                    effectiveSpeedLimitMetersPerSecond = newSpeedLimit
                )
            )
        )
    }


fun NavigationState.updateCurrentSpeed(newSpeed: Double?) = conditionalCurrentNavigationUpdate {
    updateInfo(
        currentNavigationInfo.copy(
            speedInfo = currentNavigationInfo.speedInfo.copy(
                currentSpeedMetersPerSecond = newSpeed
            )
        )
    )
}
