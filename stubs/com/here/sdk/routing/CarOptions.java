/* Stand-in for the HERE SDK's CarOptions (the real SDK is not served here): the options of a car route. */
package com.here.sdk.routing;

import com.here.sdk.transport.CarSpecifications;

public final class CarOptions {
    public RouteOptions routeOptions = new RouteOptions();
    public AvoidanceOptions avoidanceOptions = new AvoidanceOptions();
    public CarSpecifications carSpecifications = new CarSpecifications();
}
