/* Stand-in for the HERE SDK's PlaceIdSearchCallback (the real SDK is not served here): either an
 * error or one place. */
package com.here.sdk.search;

public interface PlaceIdSearchCallback {
    void onPlaceIdSearchCompleted(SearchError error, Place place);
}
