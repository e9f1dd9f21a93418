/*
 * Suggestion kinds: a Location carrying its MapLocation, or the data-less Category and Chain
 * singletons.
 */
package com.garvarex.troy.routing.domain.model

sealed class SuggestionType {
    data class Location(
        val location: MapLocation,
    ) : SuggestionType()

    object Category : SuggestionType()

    object Chain : SuggestionType()
}
