/* Stand-in for the HERE SDK's CardinalDirection (the real SDK is not served here): the direction sign of a road number. */
package com.here.sdk.routing;

public enum CardinalDirection {
    NORTH, SOUTH, EAST, WEST
}
