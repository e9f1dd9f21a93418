/*
 * Search operations that return MapLocation matches or SearchSuggestion entries around a
 * SearchCenter. All of them suspend, so they must be called from a coroutine.
 */
package com.garvarex.troy.routing.domain.module

import com.garvarex.troy.routing.domain.model.MapLocation
import com.garvarex.troy.routing.domain.model.SearchCenter
import com.garvarex.troy.routing.domain.model.SearchSuggestion

/**
 * Interface describing [MapLocation] search functionalities.
 */
interface LocationSearchModule {
    suspend fun searchByAddress(addressText: String, searchCenter: SearchCenter): List<MapLocation>
    /**
     * Unlike searchByAddress, this call and suggestByText also bound the search by a radius given
     * as whole meters.
     */
    suspend fun searchByString(query: String, searchCenter: SearchCenter, searchRadiusMeters: Int): List<MapLocation>
    suspend fun suggestByText(query: String, searchCenter: SearchCenter, searchRadiusMeters: Int): List<SearchSuggestion>
}
