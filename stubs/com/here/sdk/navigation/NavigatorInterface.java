/* Stand-in for the HERE SDK's NavigatorInterface (the real SDK is not served here): what every
 * navigator answers about the route it follows. */
package com.here.sdk.navigation;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.routing.Maneuver;
import com.here.sdk.routing.Route;

public interface NavigatorInterface {
    Route getRoute();

    void setRoute(Route route);

    /** The maneuver with the given route-wide index, or null. */
    Maneuver getManeuver(int index);

    /** Distance along the route from the current position to the given point, or null when it is not ahead. */
    Integer calculateRemainingDistanceInMeters(GeoCoordinates coordinates);
}
