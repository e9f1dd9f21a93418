/* Stand-in for the HERE SDK's WarningNotificationDistances (the real SDK is not served here): how far
 * ahead a warning is given, by speed band. */
package com.here.sdk.navigation;

public final class WarningNotificationDistances {
    public int slowSpeedDistanceInMeters;
    public int regularSpeedDistanceInMeters;
    public int fastSpeedDistanceInMeters;
}
