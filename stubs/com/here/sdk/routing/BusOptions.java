/* Stand-in for the HERE SDK's BusOptions (the real SDK is not served here): the options of a bus route. */
package com.here.sdk.routing;

import com.here.sdk.transport.BusSpecifications;

public final class BusOptions {
    public RouteOptions routeOptions = new RouteOptions();
    public AvoidanceOptions avoidanceOptions = new AvoidanceOptions();
    public BusSpecifications busSpecifications = new BusSpecifications();
}
