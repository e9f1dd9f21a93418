/*
 * Text fields describing a road shield, all required and non-null.
 */
package com.garvarex.troy.routing.domain.model

data class RoadShieldInfo(
    val routeType: String,
    val countryCode: String,
    val stateCode: String,
    val routeNumberName: String,
    val shieldText: String
)
