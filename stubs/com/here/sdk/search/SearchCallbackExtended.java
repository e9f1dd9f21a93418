/* Stand-in for the HERE SDK's SearchCallbackExtended (the real SDK is not served here): either an
 * error or a list of places, plus the response details. */
package com.here.sdk.search;

import java.util.List;

public interface SearchCallbackExtended {
    void onSearchExtendedCompleted(SearchError error, List<Place> places, ResponseDetails details);
}
