/* Stand-in for the HERE SDK's SearchError (the real SDK is not served here): why a search gave no
 * result. */
package com.here.sdk.search;

public enum SearchError {
    NO_RESULTS_FOUND,
    QUERY_TOO_LONG,
    INVALID_PARAMETER,
    FILTER_TOO_LONG,
    MAX_ITEMS_OUT_OF_RANGE,
    INTERNAL_ERROR
}
