/* Stand-in for the HERE SDK's RouteDeviation (the real SDK is not served here): where the vehicle is now
 * and where it was last on the route (null when it never was). */
package com.here.sdk.navigation;

public final class RouteDeviation {
    public NavigableLocation currentLocation;
    public NavigableLocation lastLocationOnRoute;

    public RouteDeviation(NavigableLocation currentLocation, NavigableLocation lastLocationOnRoute) {
        this.currentLocation = currentLocation;
        this.lastLocationOnRoute = lastLocationOnRoute;
    }
}
