/* Stand-in for the HERE SDK's SpeedLimitListener (the real SDK is not served here): receives the speed limit of the current road. */
package com.here.sdk.navigation;

public interface SpeedLimitListener {
    void onSpeedLimitUpdated(SpeedLimit speedLimit);
}
