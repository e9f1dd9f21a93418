/* Stand-in for the HERE SDK's RoutePlace (the real SDK is not served here): where a route section
 * departs or arrives, as asked for and as matched onto the route. */
package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;

public final class RoutePlace {
    public GeoCoordinates originalCoordinates;
    public GeoCoordinates mapMatchedCoordinates;

    public RoutePlace(GeoCoordinates originalCoordinates, GeoCoordinates mapMatchedCoordinates) {
        this.originalCoordinates = originalCoordinates;
        this.mapMatchedCoordinates = mapMatchedCoordinates;
    }
}
