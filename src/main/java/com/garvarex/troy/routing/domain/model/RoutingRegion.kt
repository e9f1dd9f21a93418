/*
 * Enumerates the routing regions: four countries plus the broader EUROPE and WORLD.
 */
package com.garvarex.troy.routing.domain.model

enum class RoutingRegion {
    USA,
    CANADA,
    MEXICO,
    UK,
    EUROPE,
    WORLD,
}
