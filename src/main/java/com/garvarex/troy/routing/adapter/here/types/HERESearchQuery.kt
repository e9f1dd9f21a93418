/*
 * Wraps three kinds of HERE search input in one sealed type, so a search adapter can choose the
 * matching SDK call with an exhaustive when.
 */
package com.garvarex.troy.routing.adapter.here.types

import com.here.sdk.search.AddressQuery
import com.here.sdk.search.TextQuery

/**
 * Represents different types of queries that can be made using the HERE SDK.
 * Each subtype encapsulates a specific query object.
 */
sealed interface HERESearchQuery {
    /**
     * Query using a text string.
     * @property query The [TextQuery] object containing the text to search for.
     */
    data class Text(val query: TextQuery): HERESearchQuery
    
    /**
     * Query using an address.
     * @property query The [AddressQuery] object containing the address details.
     */
    data class Address(val query: AddressQuery): HERESearchQuery

    /**
     * Uses the fully qualified SDK type because its simple name matches this subtype.
     */
    data class PickedPlace(val place: com.here.sdk.core.PickedPlace): HERESearchQuery
}
