/*
 * Pairs the text shown for a search suggestion with its suggestion type.
 */
package com.garvarex.troy.routing.domain.model

data class SearchSuggestion(
    val suggestionText: String,
    val type: SuggestionType,
)
