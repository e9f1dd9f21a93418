/* Stand-in for the HERE SDK's AutocompleteSuggestion (the real SDK is not served here; the code
 * only names the type): a completed query text. */
package com.here.sdk.search;

public final class AutocompleteSuggestion {
    public String title;

    public AutocompleteSuggestion(String title) {
        this.title = title;
    }
}
