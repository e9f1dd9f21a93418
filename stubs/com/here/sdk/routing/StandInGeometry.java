/* Not part of the HERE SDK's surface: spherical geometry shared by the stand-in's RoutingEngine,
 * VisualNavigator, LocationSimulator and GeoPolygon (interpolation, bearings, projecting a point onto
 * a polyline). */
package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;
import java.util.List;

public final class StandInGeometry {
    private static final double EARTH_RADIUS_METERS = 6371000.0;

    private StandInGeometry() {
    }

    /** A point matched onto a polyline: segment i runs from vertex i to vertex i + 1. */
    public static final class Projection {
        public final int segmentIndex;
        public final double fraction;
        public final GeoCoordinates point;
        public final double distanceAlongInMeters;
        public final double distanceOffInMeters;
        public final double bearingInDegrees;

        Projection(int segmentIndex, double fraction, GeoCoordinates point, double distanceAlongInMeters,
                   double distanceOffInMeters, double bearingInDegrees) {
            this.segmentIndex = segmentIndex;
            this.fraction = fraction;
            this.point = point;
            this.distanceAlongInMeters = distanceAlongInMeters;
            this.distanceOffInMeters = distanceOffInMeters;
            this.bearingInDegrees = bearingInDegrees;
        }
    }

    /** Initial great-circle bearing from a to b, 0-360 degrees clockwise from north (0 if a equals b). */
    public static double bearing(GeoCoordinates a, GeoCoordinates b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        if (x == 0 && y == 0) return 0.0;
        return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
    }

    /** The point at the given fraction of the great circle from a to b. */
    public static GeoCoordinates interpolate(GeoCoordinates a, GeoCoordinates b, double fraction) {
        double lat1 = Math.toRadians(a.latitude), lon1 = Math.toRadians(a.longitude);
        double lat2 = Math.toRadians(b.latitude), lon2 = Math.toRadians(b.longitude);
        double delta = a.distanceTo(b) / EARTH_RADIUS_METERS;
        if (delta < 1e-12) return new GeoCoordinates(a.latitude, a.longitude);
        double wa = Math.sin((1 - fraction) * delta) / Math.sin(delta);
        double wb = Math.sin(fraction * delta) / Math.sin(delta);
        double x = wa * Math.cos(lat1) * Math.cos(lon1) + wb * Math.cos(lat2) * Math.cos(lon2);
        double y = wa * Math.cos(lat1) * Math.sin(lon1) + wb * Math.cos(lat2) * Math.sin(lon2);
        double z = wa * Math.sin(lat1) + wb * Math.sin(lat2);
        return new GeoCoordinates(Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))),
                Math.toDegrees(Math.atan2(y, x)));
    }

    /** The point reached from p after the given distance on the given initial bearing. */
    public static GeoCoordinates destination(GeoCoordinates p, double bearingInDegrees, double meters) {
        double delta = meters / EARTH_RADIUS_METERS;
        double theta = Math.toRadians(bearingInDegrees);
        double lat1 = Math.toRadians(p.latitude), lon1 = Math.toRadians(p.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(delta) + Math.cos(lat1) * Math.sin(delta) * Math.cos(theta));
        double lon2 = lon1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(lat1),
                Math.cos(delta) - Math.sin(lat1) * Math.sin(lat2));
        return new GeoCoordinates(Math.toDegrees(lat2), ((Math.toDegrees(lon2) + 540.0) % 360.0) - 180.0);
    }

    /** Signed heading change from one bearing to the next, in (-180, 180]; positive turns right. */
    public static double turnAngle(double fromBearing, double toBearing) {
        double d = ((toBearing - fromBearing) % 360.0 + 360.0) % 360.0;
        return d > 180.0 ? d - 360.0 : d;
    }

    /** Distance from the first vertex to each vertex, in metres. */
    public static double[] cumulativeDistances(List<GeoCoordinates> vertices) {
        double[] cumulative = new double[vertices.size()];
        for (int i = 1; i < vertices.size(); i++) {
            cumulative[i] = cumulative[i - 1] + vertices.get(i - 1).distanceTo(vertices.get(i));
        }
        return cumulative;
    }

    /**
     * Projects p onto the segments fromSegment..toSegment (inclusive) of the polyline and returns the
     * nearest match, or null when the polyline has fewer than 2 vertices.
     */
    public static Projection project(List<GeoCoordinates> vertices, double[] cumulative, GeoCoordinates p,
                                     int fromSegment, int toSegment) {
        if (vertices.size() < 2) return null;
        int first = Math.max(0, fromSegment);
        int last = Math.min(vertices.size() - 2, toSegment);
        double metersPerDegLat = Math.toRadians(1) * EARTH_RADIUS_METERS;
        double metersPerDegLon = metersPerDegLat * Math.cos(Math.toRadians(p.latitude));
        int bestSegment = -1;
        double bestT = 0, bestDistance = Double.MAX_VALUE;
        for (int i = first; i <= last; i++) {
            GeoCoordinates a = vertices.get(i), b = vertices.get(i + 1);
            double ax = (a.longitude - p.longitude) * metersPerDegLon, ay = (a.latitude - p.latitude) * metersPerDegLat;
            double bx = (b.longitude - p.longitude) * metersPerDegLon, by = (b.latitude - p.latitude) * metersPerDegLat;
            double dx = bx - ax, dy = by - ay;
            double lengthSquared = dx * dx + dy * dy;
            double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
            double cx = ax + t * dx, cy = ay + t * dy;
            double distance = Math.sqrt(cx * cx + cy * cy);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestSegment = i;
                bestT = t;
            }
        }
        if (bestSegment < 0) return null;
        return at(vertices, cumulative, bestSegment, bestT, bestDistance);
    }

    /** The point the given distance along the polyline (clamped to its ends). */
    public static Projection pointAlong(List<GeoCoordinates> vertices, double[] cumulative, double distance) {
        int n = vertices.size();
        if (n < 2) return null;
        double total = cumulative[n - 1];
        double d = Math.max(0, Math.min(total, distance));
        int segment = 0;
        while (segment < n - 2 && cumulative[segment + 1] <= d) segment++;
        double length = cumulative[segment + 1] - cumulative[segment];
        double t = length <= 0 ? 1.0 : Math.min(1.0, (d - cumulative[segment]) / length);
        return at(vertices, cumulative, segment, t, 0.0);
    }

    private static Projection at(List<GeoCoordinates> vertices, double[] cumulative, int segment, double t,
                                 double distanceOff) {
        GeoCoordinates a = vertices.get(segment), b = vertices.get(segment + 1);
        GeoCoordinates point = new GeoCoordinates(a.latitude + t * (b.latitude - a.latitude),
                a.longitude + t * (b.longitude - a.longitude));
        double along = cumulative[segment] + t * (cumulative[segment + 1] - cumulative[segment]);
        return new Projection(segment, t, point, along, distanceOff, bearing(a, b));
    }
}
