/* Stand-in for the HERE SDK's GeocodingError (the real SDK is not served here; the code only names
 * the type). */
package com.here.sdk.search;

public enum GeocodingError {
    NO_RESULTS_FOUND,
    INVALID_PARAMETER,
    INTERNAL_ERROR
}
