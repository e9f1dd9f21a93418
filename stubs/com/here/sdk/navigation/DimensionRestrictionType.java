/* Stand-in for the HERE SDK's DimensionRestrictionType (the real SDK is not served here): the truck dimension a restriction limits. */
package com.here.sdk.navigation;

public enum DimensionRestrictionType {
    TRUCK_HEIGHT, TRUCK_WIDTH, TRUCK_LENGTH
}
