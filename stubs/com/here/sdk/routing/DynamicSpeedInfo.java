/* Stand-in for the HERE SDK's DynamicSpeedInfo (the real SDK is not served here): the traffic speed and
 * the free-flow speed on a span, and the jam factor derived from them. */
package com.here.sdk.routing;

public final class DynamicSpeedInfo {
    public double trafficSpeedInMetersPerSecond;
    public double baseSpeedInMetersPerSecond;

    public DynamicSpeedInfo(double trafficSpeedInMetersPerSecond, double baseSpeedInMetersPerSecond) {
        this.trafficSpeedInMetersPerSecond = trafficSpeedInMetersPerSecond;
        this.baseSpeedInMetersPerSecond = baseSpeedInMetersPerSecond;
    }

    /** 0 (free flow) to 10 (standing): how far the traffic speed falls below the base speed. */
    public double calculateJamFactor() {
        if (baseSpeedInMetersPerSecond <= 0) return 0.0;
        double factor = 10.0 * (1.0 - trafficSpeedInMetersPerSecond / baseSpeedInMetersPerSecond);
        return Math.max(0.0, Math.min(10.0, factor));
    }
}
