/* Stand-in for the HERE SDK's DynamicRoutingListener (the real SDK is not served here): told of a better
 * route (with how many seconds and metres it saves) or of a routing error. */
package com.here.sdk.trafficawarenavigation;

import com.here.sdk.routing.Route;
import com.here.sdk.routing.RoutingError;

public interface DynamicRoutingListener {
    void onBetterRouteFound(Route newRoute, int etaDifferenceInSeconds, int distanceDifferenceInMeters);

    void onRoutingError(RoutingError routingError);
}
