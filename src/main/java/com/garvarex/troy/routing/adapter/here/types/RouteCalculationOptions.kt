/*
 * Pairs a route calculation reason with a HERE optimization mode and an alternatives count, which
 * default to fastest and one.
 */
package com.garvarex.troy.routing.adapter.here.types

import com.here.sdk.routing.OptimizationMode
import com.garvarex.troy.routing.domain.model.RouteCalculationReason

internal data class RouteCalculationOptions(
    val reason: RouteCalculationReason,
    val optimizationMode: OptimizationMode = OptimizationMode.FASTEST,
    val alternatives: Int = 1,
)
