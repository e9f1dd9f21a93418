/* Stand-in for the HERE SDK's SpeedLimit (the real SDK is not served here): the limit of the current
 * road, null when unknown. */
package com.here.sdk.navigation;

public final class SpeedLimit {
    public Double speedLimitInMetersPerSecond;

    public SpeedLimit(Double speedLimitInMetersPerSecond) {
        this.speedLimitInMetersPerSecond = speedLimitInMetersPerSecond;
    }

    public Double effectiveSpeedLimitInMetersPerSecond() {
        return speedLimitInMetersPerSecond;
    }
}
