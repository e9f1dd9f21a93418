/* Stand-in for the HERE SDK's GeoPolyline (the real SDK is not served here): an ordered list of at
 * least two vertices. */
package com.here.sdk.core;

import com.here.sdk.core.errors.InstantiationErrorException;

import java.util.ArrayList;
import java.util.List;

public final class GeoPolyline {
    public List<GeoCoordinates> vertices;

    public GeoPolyline(List<GeoCoordinates> vertices) throws InstantiationErrorException {
        if (vertices == null || vertices.size() < 2) {
            throw new InstantiationErrorException("A GeoPolyline needs at least two vertices");
        }
        this.vertices = new ArrayList<>(vertices);
    }

    /** Index of the vertex closest (great-circle) to the given point. */
    public int getNearestIndexTo(GeoCoordinates point) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < vertices.size(); i++) {
            double d = vertices.get(i).distanceTo(point);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }
}
