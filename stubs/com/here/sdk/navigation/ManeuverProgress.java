/* Stand-in for the HERE SDK's ManeuverProgress (the real SDK is not served here): what is left to an
 * upcoming maneuver, identified by its route-wide index. */
package com.here.sdk.navigation;

import com.here.time.Duration;

public final class ManeuverProgress {
    public int maneuverIndex;
    public int remainingDistanceInMeters;
    public Duration remainingDuration;

    public ManeuverProgress(int maneuverIndex, int remainingDistanceInMeters, Duration remainingDuration) {
        this.maneuverIndex = maneuverIndex;
        this.remainingDistanceInMeters = remainingDistanceInMeters;
        this.remainingDuration = remainingDuration;
    }
}
