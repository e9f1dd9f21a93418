/* Stand-in for the HERE SDK's SectionProgress (the real SDK is not served here): what is left from the
 * current position to the end of one route section. */
package com.here.sdk.navigation;

import com.here.time.Duration;

public final class SectionProgress {
    public int remainingDistanceInMeters;
    public Duration remainingDuration;
    public Duration trafficDelay;

    public SectionProgress(int remainingDistanceInMeters, Duration remainingDuration, Duration trafficDelay) {
        this.remainingDistanceInMeters = remainingDistanceInMeters;
        this.remainingDuration = remainingDuration;
        this.trafficDelay = trafficDelay;
    }
}
