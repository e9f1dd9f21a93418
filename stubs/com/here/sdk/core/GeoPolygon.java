/* Stand-in for the HERE SDK's GeoPolygon (the real SDK is not served here): an outer ring with
 * optional holes; the circle form is approximated by a ring of vertices on the circle. */
package com.here.sdk.core;

import com.here.sdk.routing.StandInGeometry;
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
        List<GeoCoordinates> ring = new ArrayList<>(CIRCLE_VERTEX_COUNT);
        for (int i = 0; i < CIRCLE_VERTEX_COUNT; i++) {
            ring.add(StandInGeometry.destination(circle.center, 360.0 * i / CIRCLE_VERTEX_COUNT, circle.radiusInMeters));
        }
        return ring;
    }
}
