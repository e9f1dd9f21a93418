/* Stand-in for the HERE SDK's GeoPolygon (the real SDK is not served here): an outer ring with
 * optional holes; the circle form is approximated by a ring of vertices on the circle. */
package com.here.sdk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeoPolygon {
    private static final int CIRCLE_VERTEX_COUNT = 36;

    public List<GeoCoordinates> vertices;
    public List<List<GeoCoordinates>> innerBoundaries;

    public GeoPolygon(List<GeoCoordinates> vertices) {
        this(vertices, Collections.emptyList());
    }

    public GeoPolygon(List<GeoCoordinates> vertices, List<List<GeoCoordinates>> innerBoundaries) {
        this.vertices = new ArrayList<>(vertices);
        this.innerBoundaries = new ArrayList<>(innerBoundaries);
    }

    public GeoPolygon(GeoCircle circle) {
        this(circleVertices(circle));
    }

    private static List<GeoCoordinates> circleVertices(GeoCircle circle) {
        double lat1 = Math.toRadians(circle.center.latitude);
        double lon1 = Math.toRadians(circle.center.longitude);
        double angular = circle.radiusInMeters / 6371000.0;
        List<GeoCoordinates> ring = new ArrayList<>(CIRCLE_VERTEX_COUNT);
        for (int i = 0; i < CIRCLE_VERTEX_COUNT; i++) {
            double bearing = 2 * Math.PI * i / CIRCLE_VERTEX_COUNT;
            double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angular)
                    + Math.cos(lat1) * Math.sin(angular) * Math.cos(bearing));
            double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(angular) * Math.cos(lat1),
                    Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
            ring.add(new GeoCoordinates(Math.toDegrees(lat2), (Math.toDegrees(lon2) + 540) % 360 - 180));
        }
        return ring;
    }
}
