/* Stand-in for the HERE SDK's TrafficOnSection (the real SDK is not served here): the traffic along one
 * route section, over that section's vertices. */
package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;
import java.util.ArrayList;
import java.util.List;

public final class TrafficOnSection {
    public List<GeoCoordinates> geometry = new ArrayList<>();
    public List<TrafficOnSpan> trafficSpans = new ArrayList<>();

    public TrafficOnSection(List<GeoCoordinates> geometry, List<TrafficOnSpan> trafficSpans) {
        this.geometry = geometry;
        this.trafficSpans = trafficSpans;
    }
}
