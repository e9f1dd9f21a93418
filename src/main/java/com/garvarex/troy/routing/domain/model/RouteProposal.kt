/*
 * Pairs a candidate nav route with suspend callbacks that accept or reject it; data class equality
 * also compares those callback objects.
 */
package com.garvarex.troy.routing.domain.model

data class RouteProposal(
    val route: NavRoute,
    val selector: suspend () -> Unit,
    val decliner: suspend () -> Unit,
    val diffDistanceMeters: Int = 0,
    val diffTimeMin: Long = 0,
    val calculationReason: RouteCalculationReason,
    val tags: List<String>
)
