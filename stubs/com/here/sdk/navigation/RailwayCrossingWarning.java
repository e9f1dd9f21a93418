/* Stand-in for the HERE SDK's RailwayCrossingWarning (the real SDK is not served here): a railway
 * crossing ahead, reached or passed. */
package com.here.sdk.navigation;

import com.here.sdk.routing.RouteRailwayCrossingType;

public final class RailwayCrossingWarning {
    public double distanceToRailwayCrossingInMeters;
    public RouteRailwayCrossingType type;
    public DistanceType distanceType;

    public RailwayCrossingWarning(double distanceToRailwayCrossingInMeters, RouteRailwayCrossingType type,
                                  DistanceType distanceType) {
        this.distanceToRailwayCrossingInMeters = distanceToRailwayCrossingInMeters;
        this.type = type;
        this.distanceType = distanceType;
    }
}
