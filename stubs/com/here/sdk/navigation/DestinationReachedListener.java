/* Stand-in for the HERE SDK's DestinationReachedListener (the real SDK is not served here): told when the destination is reached. */
package com.here.sdk.navigation;

public interface DestinationReachedListener {
    void onDestinationReached();
}
