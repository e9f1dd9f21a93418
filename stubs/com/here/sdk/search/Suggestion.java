/* Stand-in for the HERE SDK's Suggestion (the real SDK is not served here): one autosuggest entry;
 * PLACE entries carry their place, CATEGORY and CHAIN entries carry none. */
package com.here.sdk.search;

public final class Suggestion {
    public SuggestionType type;
    public String title;
    public Place place;

    public Suggestion(SuggestionType type, String title, Place place) {
        this.type = type;
        this.title = title;
        this.place = place;
    }
}
