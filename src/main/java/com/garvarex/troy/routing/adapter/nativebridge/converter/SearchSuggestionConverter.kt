/*
 * Builds the bridge map for a SearchSuggestion, holding the suggestion text and a nested type map
 * whose "name" entry tells which SuggestionType variant it is. Only the Location variant carries
 * extra data: a nested location map built by the MapLocationConverter field.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garvarex.troy.routing.domain.model.SearchSuggestion
import com.garvarex.troy.routing.domain.model.SuggestionType
import com.garvarex.troy.routing.utils.Converter

class SearchSuggestionConverter : Converter<SearchSuggestion, ReadableMap> {

  /**
   * One instance is created with this converter and reused for every location suggestion.
   */
  private val mapLocationConverter = MapLocationConverter()

  override fun convertOutbound(innerType: SearchSuggestion): ReadableMap {
    val data = Arguments.createMap()
    data.putString(SUGGESTION_TEXT_KEY, innerType.suggestionText)
    val typeMap = Arguments.createMap()
    // Chain and Category write only a name, so a Chain suggestion with text "fuel" becomes
    // {suggestionText: "fuel", suggestionType: {name: "chain"}}.
    when (innerType.type) {
      is SuggestionType.Location -> {
        typeMap.putString(SUGGESTION_TYPE_NAME_KEY, SUGGESTION_TYPE_LOCATION)
        typeMap.putMap(
          SUGGESTION_TYPE_LOCATION_KEY,
          mapLocationConverter.convertOutbound(
            innerType.type.location
          ),
        )
      }

      is SuggestionType.Chain -> {
        typeMap.putString(SUGGESTION_TYPE_NAME_KEY, SUGGESTION_TYPE_CHAIN)
      }

      is SuggestionType.Category -> {
        typeMap.putString(SUGGESTION_TYPE_NAME_KEY, SUGGESTION_TYPE_CATEGORY)
      }
    }
    data.putMap(SUGGESTION_TYPE_KEY, typeMap)
    return data
  }

  companion object {
    const val SUGGESTION_TEXT_KEY = "suggestionText"
    const val SUGGESTION_TYPE_KEY = "suggestionType"
    const val SUGGESTION_TYPE_NAME_KEY = "name"
    const val SUGGESTION_TYPE_LOCATION_KEY = "location"
    /**
     * The variant name "location" and the key that holds its payload are the same string but are
     * kept as separate constants.
     */
    const val SUGGESTION_TYPE_LOCATION = "location"
    const val SUGGESTION_TYPE_CHAIN = "chain"
    const val SUGGESTION_TYPE_CATEGORY = "category"
  }
}
