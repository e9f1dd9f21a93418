/* Stand-in for the HERE SDK's RoadType (the real SDK is not served here): the class of road a maneuver is on. */
package com.here.sdk.routing;

public enum RoadType {
    HIGHWAY, RURAL, URBAN
}
