/*
 * Answers address, free-text and picked-place lookups, plus text suggestions, for the routing
 * domain. Each call converts domain coordinates into HERE coordinates, builds a HERE query, runs
 * it on one shared HERE search engine and converts every result back into domain models. Every
 * request reads the current language from the configuration flow when it is made, so a language
 * change applies to the next search without rebuilding this object. Each request asks HERE for at
 * most thirty items.
 */
package com.garvarex.troy.routing.adapter.here.port

import com.here.sdk.core.GeoCircle
import com.here.sdk.core.GeoCoordinates
import com.here.sdk.core.PickedPlace
import com.here.sdk.search.AddressQuery
import com.here.sdk.search.SearchOptions
import com.here.sdk.search.TextQuery
import com.garvarex.troy.routing.adapter.here.converter.GPSCoordinateConverter
import com.garvarex.troy.routing.adapter.here.converter.LanguageCodeConverter
import com.garvarex.troy.routing.adapter.here.converter.MapLocationConverter
import com.garvarex.troy.routing.adapter.here.converter.SearchSuggestionConverter
import com.garvarex.troy.routing.adapter.here.util.search
import com.garvarex.troy.routing.adapter.here.util.suggest
import com.garvarex.troy.routing.adapter.here.util.wrapped
import com.garvarex.troy.routing.domain.model.GPSCoordinate
import com.garvarex.troy.routing.domain.model.MapLocation
import com.garvarex.troy.routing.domain.model.RoutingPlatformConfiguration
import com.garvarex.troy.routing.domain.model.SearchSuggestion
import com.garvarex.troy.routing.domain.port.SearchEngine
import kotlinx.coroutines.flow.StateFlow

/**
 * Concrete implementation of [SearchEngine] that bridges HERE's search capabilities to the Troy routing SDK.
 * @param searchConfigurationFlow - A flow of configured [RoutingPlatformConfiguration] for use in search.
 */
class HERESearchEngine (
    private val searchConfigurationFlow: StateFlow<RoutingPlatformConfiguration>
) : SearchEngine {

    companion object {
        /**
         * Passed as maxItems on every request that searchOpts builds, covering searches and
         * suggestions alike.
         */
        private const val MAX_SEARCH_ITEMS = 30
    }

    /**
     * Created on first use rather than at construction, so building this adapter does not create a
     * HERE search engine; all methods then share that one instance.
     */
    private val searchEngine: com.here.sdk.search.SearchEngine by lazy { com.here.sdk.search.SearchEngine() }
    private val gpsCoordinateConverter = GPSCoordinateConverter()
    private val mapLocationConverter = MapLocationConverter()
    private val suggestionConverter = SearchSuggestionConverter()
    private val languageCodeConverter = LanguageCodeConverter()

    // region Additional SDK Search

    /**
     * Uses a [PickedPlace] location to retrieve a [MapLocation] matching the selected place.
     *
     * @param pickedPlace - [PickedPlace] location selected on the map.
     *
     * @return Matching MapLocation if one exists. Null if no match exists.
     */
    suspend fun searchByPickedPlace(pickedPlace: PickedPlace): MapLocation? {
        val query = pickedPlace.wrapped()
        val options = searchOpts()
        // Only the first converted result is kept, and an empty result list yields null.
        return searchEngine.search(query, options).map { mapLocationConverter.convertInbound(it) }.firstOrNull()
    }

    // endregion

    override suspend fun searchByAddress(
        addressText: String,
        searchCoordinates: GPSCoordinate
    ): List<MapLocation> {
        val coordinates = gpsCoordinateConverter.convertOutbound(searchCoordinates)
        val query = AddressQuery(addressText, coordinates).wrapped()
        val options = searchOpts()
        // The converted coordinates go into the address query next to the text, and every result
        // is converted in the order HERE returns it.
        return searchEngine.search(query, options).map { mapLocationConverter.convertInbound(it) }
    }

    override suspend fun searchByStringQuery(
        query: String,
        searchCoordinates: GPSCoordinate,
        searchRadiusMeters: Int
    ): List<MapLocation> {
        val coordinates = gpsCoordinateConverter.convertOutbound(searchCoordinates)
        // The radius is widened to Double for GeoCircle; for example, 500 becomes a 500.0 m circle
        // around the converted center, and that circle becomes the query's area.
        val circle = GeoCircle(coordinates, searchRadiusMeters.toDouble())
        val area = TextQuery.Area(circle)
        val textQuery = TextQuery(query, area).wrapped()
        val options = searchOpts()
        return searchEngine.search(textQuery, options).map { mapLocationConverter.convertInbound(it) }
    }

    override suspend fun suggestByStringQuery(
        query: String,
        searchCoordinates: GPSCoordinate,
        searchRadiusMeters: Int
    ): List<SearchSuggestion> {
        val coordinates = gpsCoordinateConverter.convertOutbound(searchCoordinates)
        val circle = GeoCircle(coordinates, searchRadiusMeters.toDouble())
        val area = TextQuery.Area(circle)
        // Unlike the search methods, this text query goes to suggest without being wrapped.
        val queryConfig = TextQuery(query, area)
        val options = searchOpts()
        return searchEngine.suggest(queryConfig, options).map { suggestionConverter.convertInbound(it) }
    }

    private fun searchOpts() = SearchOptions().also {
        // The language comes from the flow's current value on every call rather than being cached,
        // so each request uses the latest configured language.
        it.languageCode = languageCodeConverter.convertOutbound(searchConfigurationFlow.value.language)
        it.maxItems = MAX_SEARCH_ITEMS
    }
}
