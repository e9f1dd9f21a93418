/* Stand-in for the HERE SDK's SuggestCallbackExtended (the real SDK is not served here): either an
 * error or a list of suggestions, plus the response details. */
package com.here.sdk.search;

import java.util.List;

public interface SuggestCallbackExtended {
    void onSuggestExtendedCompleted(SearchError error, List<Suggestion> suggestions, ResponseDetails details);
}
