/*
 * Names the point a search is centered on: current location, map center, or route.
 */
package com.garvarex.troy.routing.domain.model

enum class SearchCenter {
    CurrentLocation,
    MapCenter,
    AlongRoute,
}
