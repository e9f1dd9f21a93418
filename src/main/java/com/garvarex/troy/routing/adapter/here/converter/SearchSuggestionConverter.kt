/*
 * Turns a HERE search suggestion into a domain SearchSuggestion, keeping the title as the display
 * name and mapping the suggestion type; only place suggestions carry a converted location.
 */
package com.garvarex.troy.routing.adapter.here.converter

import com.here.sdk.search.Suggestion
import com.here.sdk.search.SuggestionType
import com.garvarex.troy.routing.domain.model.SearchSuggestion
import com.garvarex.troy.routing.utils.Converter

class SearchSuggestionConverter : Converter<SearchSuggestion, Suggestion> {

    private val mapLocationConverter = MapLocationConverter()

    override fun convertInbound(outerType: Suggestion): SearchSuggestion {
        val suggestionType = when(outerType.type){
            SuggestionType.CATEGORY -> com.garvarex.troy.routing.domain.model.SuggestionType.Category
            SuggestionType.CHAIN -> com.garvarex.troy.routing.domain.model.SuggestionType.Chain
            SuggestionType.PLACE ->  {
                // If a PLACE suggestion has a null place, the !! throws a NullPointerException and
                // the whole conversion fails.
                val place = outerType.place!!
                val location = mapLocationConverter.convertInbound(place)
                com.garvarex.troy.routing.domain.model.SuggestionType.Location(
                    location
                )
            }
        }
        return SearchSuggestion(
            suggestionText = outerType.title,
            type = suggestionType
        )
    }
}
