/* Stand-in for the HERE SDK's DynamicRoutingEngineOptions (the real SDK is not served here): how often
 * to look for a better route and how much better it must be. */
package com.here.sdk.trafficawarenavigation;

import com.here.time.Duration;

public final class DynamicRoutingEngineOptions {
    public Duration pollInterval = Duration.ofMinutes(10);
    public Duration minTimeDifference = Duration.ofMinutes(1);
    public double minTimeDifferencePercentage = 0.1;
}
