/* Stand-in for the HERE SDK's CalculateTrafficOnRouteCallback (the real SDK is not served here):
 * receives either an error or the traffic along a route. */
package com.here.sdk.routing;

public interface CalculateTrafficOnRouteCallback {
    void onTrafficOnRouteCalculated(RoutingError routingError, TrafficOnRoute trafficOnRoute);
}
