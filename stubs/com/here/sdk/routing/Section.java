/* Stand-in for the HERE SDK's Section (the real SDK is not served here): the part of a route between
 * two consecutive stopover waypoints, with its geometry, spans, maneuvers and tolls. */
package com.here.sdk.routing;

import com.here.sdk.core.GeoPolyline;
import com.here.time.Duration;
import java.util.ArrayList;
import java.util.List;

public final class Section {
    public GeoPolyline geometry;
    public int lengthInMeters;
    public Duration duration;
    public Duration trafficDelay = Duration.ofSeconds(0);
    public List<Span> spans = new ArrayList<>();
    public List<Maneuver> maneuvers = new ArrayList<>();
    public List<Toll> tolls = new ArrayList<>();
    public RoutePlace departurePlace;
    public RoutePlace arrivalPlace;
    public SectionTransportMode sectionTransportMode = SectionTransportMode.CAR;
}
