/* Stand-in for the HERE SDK's DistanceType (the real SDK is not served here): where a warned-about object lies relative to the vehicle. */
package com.here.sdk.navigation;

public enum DistanceType {
    PASSED, AHEAD, REACHED
}
