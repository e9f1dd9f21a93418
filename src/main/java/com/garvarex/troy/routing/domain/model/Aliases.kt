/*
 * Each alias is the SDK class itself, so values pass between layers without any wrapping or
 * conversion.
 */
package com.garvarex.troy.routing.domain.model

/** Aliases for HERE SDK search types used by the domain model. */
typealias AutocompleteSuggestion = com.here.sdk.search.AutocompleteSuggestion
typealias GeocodingError = com.here.sdk.search.GeocodingError
typealias Place = com.here.sdk.search.Place
typealias SearchError = com.here.sdk.search.SearchError
