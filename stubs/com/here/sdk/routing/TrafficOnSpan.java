/* Stand-in for the HERE SDK's TrafficOnSpan (the real SDK is not served here): the jam factor (0-10)
 * from a vertex index of a traffic section's geometry onwards. */
package com.here.sdk.routing;

public final class TrafficOnSpan {
    public double jamFactor;
    public int trafficSectionPolylineOffset;

    public TrafficOnSpan(double jamFactor, int trafficSectionPolylineOffset) {
        this.jamFactor = jamFactor;
        this.trafficSectionPolylineOffset = trafficSectionPolylineOffset;
    }
}
