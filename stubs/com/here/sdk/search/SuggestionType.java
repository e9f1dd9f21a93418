/* Stand-in for the HERE SDK's SuggestionType (the real SDK is not served here). */
package com.here.sdk.search;

public enum SuggestionType {
    CATEGORY,
    CHAIN,
    PLACE
}
