/* Stand-in for the HERE SDK's SearchCallback (the real SDK is not served here): either an error or
 * a list of places. */
package com.here.sdk.search;

import java.util.List;

public interface SearchCallback {
    void onSearchCompleted(SearchError error, List<Place> places);
}
