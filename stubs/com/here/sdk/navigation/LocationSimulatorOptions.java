/* Stand-in for the HERE SDK's LocationSimulatorOptions (the real SDK is not served here): how much
 * faster than real time to replay, and how often to emit a location. */
package com.here.sdk.navigation;

import com.here.time.Duration;

public final class LocationSimulatorOptions {
    public double speedFactor = 1.0;
    public Duration notificationInterval = Duration.ofSeconds(1);

    public LocationSimulatorOptions() {
    }

    public LocationSimulatorOptions(double speedFactor, Duration notificationInterval) {
        this.speedFactor = speedFactor;
        this.notificationInterval = notificationInterval;
    }
}
