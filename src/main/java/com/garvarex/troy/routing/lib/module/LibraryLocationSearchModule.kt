/*
 * Runs location searches centred on the device's latest known position, read from the library's
 * location provider and passed to the library's search engine. Each search method accepts only
 * SearchCenter.CurrentLocation. Any other center throws UnsupportedOperation before the location
 * is read. Problems resolving the location are raised as SearchException values, never returned as
 * null or empty lists.
 */
package com.garvarex.troy.routing.lib.module

import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.domain.model.MapLocation
import com.garvarex.troy.routing.domain.model.SearchCenter
import com.garvarex.troy.routing.domain.model.SearchException
import com.garvarex.troy.routing.domain.model.SearchSuggestion
import com.garvarex.troy.routing.domain.module.CommercialNavLibrary
import com.garvarex.troy.routing.domain.module.LocationSearchModule

/**
 * Library-backed implementation of [LocationSearchModule].
 *
 * Thin wrapper that resolves the current device location from [CommercialNavLibrary.locationProvider]
 * and delegates to the search engine on the library.
 * Throws [SearchException.NotInitialized] when the location provider is unavailable,
 * [SearchException.NoLocation] when no location is available and [SearchException.UnsupportedOperation]
 * for [SearchCenter] options other than CurrentLocation.
 */
internal class LibraryLocationSearchModule(
    private val library: CommercialNavLibrary
) : LocationSearchModule {

    /**
     * Any exception raised while accessing library.locationProvider becomes NotInitialized. A null
     * latest location or null coordinates both become NoLocation. Only the flow's current value is
     * read, so this never waits for a first fix.
     */
    private fun currentLocation(): GPSCoordinate {
        val loc = runCatching { library.locationProvider }
            .getOrElse { throw SearchException.NotInitialized }
            .locations.value
            ?: throw SearchException.NoLocation
        val coords = loc.coordinates ?: throw SearchException.NoLocation
        return GPSCoordinate(coords.latitude, coords.longitude)
    }

    override suspend fun searchByAddress(
        addressText: String,
        searchCenter: SearchCenter
    ): List<MapLocation> {
        // The engine is fetched before the center is checked. If that access throws, its exception
        // surfaces instead of UnsupportedOperation.
        val searchEngine = library.searchEngine
        return when (searchCenter) {
            SearchCenter.CurrentLocation -> searchEngine
                .searchByAddress(addressText, currentLocation())
            else -> throw SearchException.UnsupportedOperation
        }
    }

    override suspend fun searchByString(
        query: String,
        searchCenter: SearchCenter,
        searchRadiusMeters: Int
    ): List<MapLocation> {
        val searchEngine = library.searchEngine
        return when (searchCenter) {
            // The radius is forwarded unchanged, so zero or negative values are not rejected here.
            SearchCenter.CurrentLocation -> searchEngine
                .searchByStringQuery(query, currentLocation(), searchRadiusMeters)
            else -> throw SearchException.UnsupportedOperation
        }
    }

    override suspend fun suggestByText(
        query: String,
        searchCenter: SearchCenter,
        searchRadiusMeters: Int
    ): List<SearchSuggestion> {
        val searchEngine = library.searchEngine
        return when (searchCenter) {
            // Location resolution works as in searchByString, but this returns suggestions from
            // suggestByStringQuery rather than full map locations.
            SearchCenter.CurrentLocation -> searchEngine
                .suggestByStringQuery(query, currentLocation(), searchRadiusMeters)
            else -> throw SearchException.UnsupportedOperation
        }
    }
}
