/*
 * Wraps HERE query types into HERESearchQuery variants and turns HERE SDK callback-based search
 * and suggest calls into suspending functions. Each callback factory extends a Continuation. It
 * resumes with a list, or it resumes with a Throwable whose message is the search error's name, or
 * "NO_RESULTS_FOUND" when neither an error nor a result arrives. search picks the SearchEngine
 * method and callback that match the query variant, and suggest does the same for suggestions.
 * Every callback has exactly one resuming branch per invocation, which a suspendCoroutine
 * continuation requires.
 */
package com.garvarex.troy.routing.adapter.here.util

import com.here.sdk.core.PickedPlace
import com.here.sdk.search.AddressQuery
import com.here.sdk.search.Place
import com.here.sdk.search.PlaceIdSearchCallback
import com.here.sdk.search.PlaceType
import com.here.sdk.search.SearchCallback
import com.here.sdk.search.SearchCallbackExtended
import com.here.sdk.search.SearchEngine
import com.here.sdk.search.SearchOptions
import com.here.sdk.search.SuggestCallbackExtended
import com.here.sdk.search.Suggestion
import com.here.sdk.search.TextQuery
import com.garvarex.troy.routing.adapter.here.types.HERESearchQuery
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal fun AddressQuery.wrapped(): HERESearchQuery =
    HERESearchQuery.Address(this)

internal fun TextQuery.wrapped(): HERESearchQuery =
    HERESearchQuery.Text(this)

internal fun PickedPlace.wrapped(): HERESearchQuery =
    HERESearchQuery.PickedPlace(this)

/**
 * An error takes precedence over results, and the third callback argument is ignored.
 */
internal fun Continuation<List<Place>>.searchCallbackExtended(): SearchCallbackExtended =
    SearchCallbackExtended { searchError, results, _ ->
        when {
            searchError != null -> {
                // Callers see only the error enum's name as the message, not a typed exception.
                resumeWithException(Throwable(searchError.name))
            }

            results != null -> {
                resume(results)
            }

            else -> {
                resumeWithException(Throwable("NO_RESULTS_FOUND"))
            }
        }
    }

internal fun Continuation<List<Place>>.searchAddressCallback(): SearchCallback =
    SearchCallback { searchError, results ->
        when {
            searchError != null -> {
                resumeWithException(Throwable(searchError.name))
            }

            // Filtering can leave an empty list, which resumes normally rather than failing; for
            // example, results of one ADDRESS and one other place type yield a one-element list.
            results != null -> {
                // Only places of type ADDRESS are returned
                resume(results.filter { it.placeType == PlaceType.ADDRESS })
            }

            else -> {
                resumeWithException(Throwable("NO_RESULTS_FOUND"))
            }
        }
    }

internal fun Continuation<List<Place>>.placeIdSearchCallback(): PlaceIdSearchCallback =
    PlaceIdSearchCallback { searchError, result ->
        when {
            searchError != null -> {
                resumeWithException(Throwable(searchError.name))
            }

            result != null -> {
                // The single place is wrapped in a one-element list so every search path returns
                // List<Place>.
                resume(listOf(result))
            }

            else -> {
                resumeWithException(Throwable("NO_RESULTS_FOUND"))
            }
        }
    }

internal fun Continuation<List<Suggestion>>.suggestionCallback(): SuggestCallbackExtended =
    SuggestCallbackExtended { searchError, suggestions, _ ->
        when {
            searchError != null -> {
                resumeWithException(Throwable(searchError.name))
            }

            else -> {
                // Unlike the search callbacks, a missing suggestion list without an error resumes
                // with an empty list instead of throwing.
                resume(suggestions ?: emptyList())
            }
        }
    }

/**
 * Suspends until HERE invokes the callback, then returns its list or throws its Throwable. For a
 * picked place, only languageCode is taken from searchOptions.
 */
internal suspend fun SearchEngine.search(query: HERESearchQuery, searchOptions: SearchOptions): List<Place> =
    suspendCoroutine { continuation ->
        when (query) {
            is HERESearchQuery.Address -> searchByAddress(
                query.query,
                searchOptions,
                continuation.searchAddressCallback()
            )

            is HERESearchQuery.Text -> search(query.query, searchOptions, continuation.searchCallbackExtended())
            is HERESearchQuery.PickedPlace -> searchByPickedPlace(
                query.place,
                searchOptions.languageCode,
                continuation.placeIdSearchCallback()
            )
        }
    }

internal suspend fun SearchEngine.suggest(query: TextQuery, searchOptions: SearchOptions): List<Suggestion> =
    suspendCoroutine { continuation ->
        suggest(query, searchOptions, continuation.suggestionCallback())
    }
