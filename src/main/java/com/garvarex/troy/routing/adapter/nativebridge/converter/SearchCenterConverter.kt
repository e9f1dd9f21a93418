/*
 * Turns a string from the React Native bridge into one of three SearchCenter objects by exact
 * match against the companion constants.
 */
package com.garvarex.troy.routing.adapter.nativebridge.converter

import com.garvarex.troy.routing.domain.model.SearchCenter
import com.garvarex.troy.routing.utils.Converter

class SearchCenterConverter : Converter<SearchCenter, String> {

  override fun convertInbound(outerType: String): SearchCenter {

    // Matching is case-sensitive, and any other value, including an empty string, throws
    // IllegalArgumentException quoting the value.
    return when (outerType) {
      ALONG_ROUTE -> SearchCenter.AlongRoute
      CURRENT_LOCATION -> SearchCenter.CurrentLocation
      MAP_CENTER -> SearchCenter.MapCenter
      else -> throw IllegalArgumentException("Unknown SearchCenter type: $outerType")
    }
  }

  companion object {
    const val ALONG_ROUTE = "alongRoute"
    const val CURRENT_LOCATION = "currentLocation"
    const val MAP_CENTER = "mapCenter"
  }
}
