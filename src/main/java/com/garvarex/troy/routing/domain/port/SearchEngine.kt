/*
 * Looks up places near a given coordinate: geocoding of address text, free-text search within a
 * radius in meters, and suggestions built from the same query, coordinate and radius.
 */
package com.garvarex.troy.routing.domain.port

import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.domain.model.MapLocation
import com.garvarex.troy.routing.domain.model.SearchSuggestion

interface SearchEngine {
    /**
     * Geocode the given address text.
     */
    suspend fun searchByAddress(addressText: String, searchCoordinates: GPSCoordinate): List<MapLocation>
    suspend fun searchByStringQuery(query: String, searchCoordinates: GPSCoordinate, searchRadiusMeters: Int): List<MapLocation>
    suspend fun suggestByStringQuery(query: String, searchCoordinates: GPSCoordinate, searchRadiusMeters: Int): List<SearchSuggestion>
}
