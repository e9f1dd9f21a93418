/*
 * Kinds of road feature, as used by RouteConfiguration's avoidFeatures list.
 */
package com.garvarex.troy.routing.domain.model

enum class RoadFeature {
    FERRY,
    HIGHWAY,
    UNPAVED,
    TOLL,
    TUNNEL,
    U_TURN,
    SEASONAL_CLOSURE,
    CAR_SHUTTLE_TRAIN
}
