/*
 * Search failures as singleton throwables, each with a constant message code, so callers can match
 * them exhaustively with when.
 */
package com.garvarex.troy.routing.domain.model

sealed class SearchException(msg: String) : Throwable(msg) {
    object NoLocation : SearchException("NO_CURRENT_LOCATION")

    object NotInitialized : SearchException("NOT_INITIALIZED")

    object UnsupportedOperation : SearchException("UNSUPPORTED_OPERATION")
}
