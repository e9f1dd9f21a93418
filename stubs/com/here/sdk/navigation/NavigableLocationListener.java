/* Stand-in for the HERE SDK's NavigableLocationListener (the real SDK is not served here): receives each location with its match onto the route. */
package com.here.sdk.navigation;

public interface NavigableLocationListener {
    void onNavigableLocationUpdated(NavigableLocation navigableLocation);
}
