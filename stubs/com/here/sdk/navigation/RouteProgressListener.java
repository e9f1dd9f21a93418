/* Stand-in for the HERE SDK's RouteProgressListener (the real SDK is not served here): told of the progress along the route. */
package com.here.sdk.navigation;

public interface RouteProgressListener {
    void onRouteProgressUpdated(RouteProgress routeProgress);
}
