/* Stand-in for the HERE SDK's Waypoint (the real SDK is not served here): a point a route starts at,
 * passes or ends at, with the optional hints a start waypoint can carry. */
package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;
import com.here.time.Duration;

public final class Waypoint {
    public GeoCoordinates coordinates;
    public WaypointType type = WaypointType.STOPOVER;
    public int transitRadiusInMeters;
    public Double headingInDegrees;
    public GeoCoordinates sideOfStreetHint;
    public int minCourseDistanceInMeters;
    public Duration duration = Duration.ofSeconds(0);

    public Waypoint(GeoCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public Waypoint(GeoCoordinates coordinates, WaypointType type, int transitRadiusInMeters, Double headingInDegrees,
                    GeoCoordinates sideOfStreetHint, int minCourseDistanceInMeters, Duration duration) {
        this.coordinates = coordinates;
        this.type = type;
        this.transitRadiusInMeters = transitRadiusInMeters;
        this.headingInDegrees = headingInDegrees;
        this.sideOfStreetHint = sideOfStreetHint;
        this.minCourseDistanceInMeters = minCourseDistanceInMeters;
        this.duration = duration;
    }
}
