/* Stand-in for the HERE SDK's WarningType (the real SDK is not served here): the kinds of warnings whose notification distances can be set. */
package com.here.sdk.navigation;

public enum WarningType {
    RAILWAY_CROSSING, TRUCK_RESTRICTION, SPEED_CAMERA
}
