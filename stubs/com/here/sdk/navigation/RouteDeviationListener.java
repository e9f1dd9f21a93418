/* Stand-in for the HERE SDK's RouteDeviationListener (the real SDK is not served here): told when the vehicle is off the route. */
package com.here.sdk.navigation;

public interface RouteDeviationListener {
    void onRouteDeviation(RouteDeviation routeDeviation);
}
