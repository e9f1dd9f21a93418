/* Stand-in for the HERE SDK's WaypointType (the real SDK is not served here): whether the route stops at a waypoint or only passes it. */
package com.here.sdk.routing;

public enum WaypointType {
    STOPOVER, PASS_THROUGH
}
