/* Stand-in for the HERE SDK's TrafficOnRoute (the real SDK is not served here): the traffic along a
 * route, one entry per section. */
package com.here.sdk.routing;

import java.util.ArrayList;
import java.util.List;

public final class TrafficOnRoute {
    public List<TrafficOnSection> trafficSections = new ArrayList<>();

    public TrafficOnRoute(List<TrafficOnSection> trafficSections) {
        this.trafficSections = trafficSections;
    }
}
