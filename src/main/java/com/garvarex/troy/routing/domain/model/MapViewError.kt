/*
 * Enumerates map view errors; its single value is NO_TRACKING_ITEMS.
 */
package com.garvarex.troy.routing.domain.model

enum class MapViewError {
    NO_TRACKING_ITEMS,
}
