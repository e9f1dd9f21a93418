/* Stand-in for the HERE SDK's RoutingEngine (the real SDK is not served here). There is no road
 * network: a route joins its waypoints along great circles, densified to a vertex every <= 80 m, with one
 * section per leg, spans of about 1 km, DEPART / turn / ARRIVE maneuvers and a duration from the speed
 * cap (or a plain road speed per vehicle). Alternatives bend each leg sideways through its midpoint.
 * As the SDK does, a route's callback comes once, later, on the main thread; each call is counted
 * in SDKNativeEngine's usage statistics. */
package com.here.sdk.routing;

import android.os.Handler;
import android.os.Looper;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.GeoPolyline;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds routes with no road network. calculate checks the waypoints, then picks the speed (a
 * positive speed cap, else the vehicle default) and the number of alternatives. buildRoute then
 * joins each pair of waypoints with a polyline densified to vertices at most 80 m apart, bent
 * through a sideways point for alternatives, and splits it into spans with turn maneuvers derived
 * from bearings. Route callbacks are wrapped by later, so they arrive on the main thread, while
 * calculateTrafficOnRoute answers at once on the caller's thread.
 */
public final class RoutingEngine {
    private static final double CAR_SPEED_MPS = 50 / 3.6;
    private static final double TRUCK_SPEED_MPS = 40 / 3.6;
    private static final double BUS_SPEED_MPS = 40 / 3.6;
    private static final double MAX_VERTEX_SPACING_METERS = 80.0;
    private static final double SPAN_LENGTH_METERS = 1000.0;
    private static final double MIN_LENGTH_FOR_ALTERNATIVES_METERS = 1000.0;
    private static final int MAX_ALTERNATIVES = 6;

    /**
     * Unlike the HERE SDK constructor, which declares InstantiationErrorException for when the SDK
     * engine is not initialized, this one checks nothing and cannot fail.
     */
    public RoutingEngine() {
    }

    public void calculateRoute(List<Waypoint> waypoints, CarOptions carOptions, CalculateRouteCallback callback) {
        calculate(waypoints, carOptions.routeOptions, SectionTransportMode.CAR, CAR_SPEED_MPS, later(callback));
    }

    public void calculateRoute(List<Waypoint> waypoints, TruckOptions truckOptions, CalculateRouteCallback callback) {
        calculate(waypoints, truckOptions.routeOptions, SectionTransportMode.TRUCK, TRUCK_SPEED_MPS, later(callback));
    }

    public void calculateRoute(List<Waypoint> waypoints, BusOptions busOptions, CalculateRouteCallback callback) {
        calculate(waypoints, busOptions.routeOptions, SectionTransportMode.BUS, BUS_SPEED_MPS, later(callback));
    }

    private static CalculateRouteCallback later(CalculateRouteCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        return (error, routes) -> main.post(() -> callback.onRouteCalculated(error, routes));
    }

    /** One traffic section per route section, one traffic span per section span, jam factors from the spans. */
    public void calculateTrafficOnRoute(Route route, int lastTraveledSectionIndex,
                                        int traveledDistanceOnLastSectionInMeters,
                                        CalculateTrafficOnRouteCallback callback) {
        recordUsage("TRAFFIC", "calculateTrafficOnRoute");
        // Both the error and the result callback run synchronously on the caller's thread here,
        // whereas the SDK answers this online request later.
        if (route == null || route.sections.isEmpty() || lastTraveledSectionIndex < 0
                || lastTraveledSectionIndex >= route.sections.size() || traveledDistanceOnLastSectionInMeters < 0) {
            callback.onTrafficOnRouteCalculated(RoutingError.INVALID_PARAMETER, null);
            return;
        }
        List<TrafficOnSection> trafficSections = new ArrayList<>();
        for (Section section : route.sections) {
            List<TrafficOnSpan> trafficSpans = new ArrayList<>();
            for (Span span : section.spans) {
                // For routes built by this class every span has equal traffic and base speed, so
                // the jam factor is always 0 and no congestion ever appears, unlike the live
                // traffic the SDK reports.
                double jamFactor = span.dynamicSpeedInfo == null ? 0.0 : span.dynamicSpeedInfo.calculateJamFactor();
                trafficSpans.add(new TrafficOnSpan(jamFactor, span.sectionPolylineOffset));
            }
            trafficSections.add(new TrafficOnSection(new ArrayList<>(section.geometry.vertices), trafficSpans));
        }
        callback.onTrafficOnRouteCalculated(null, new TrafficOnRoute(trafficSections));
    }

    private void calculate(List<Waypoint> waypoints, RouteOptions options, SectionTransportMode mode,
                           double defaultSpeed, CalculateRouteCallback callback) {
        recordUsage("ROUTING", "calculateRoute");
        if (waypoints == null || waypoints.size() < 2) {
            callback.onRouteCalculated(RoutingError.INVALID_PARAMETER, null);
            return;
        }
        double straightLength = 0;
        for (int i = 0; i < waypoints.size(); i++) {
            Waypoint waypoint = waypoints.get(i);
            if (waypoint == null || !isValid(waypoint.coordinates)) {
                callback.onRouteCalculated(i == 0 ? RoutingError.COULD_NOT_MATCH_ORIGIN
                        : i == waypoints.size() - 1 ? RoutingError.COULD_NOT_MATCH_DESTINATION
                        : RoutingError.INVALID_PARAMETER, null);
                return;
            }
            if (i > 0) straightLength += waypoints.get(i - 1).coordinates.distanceTo(waypoint.coordinates);
        }
        if (options == null) options = new RouteOptions();
        double speed = options.speedCapInMetersPerSecond != null && options.speedCapInMetersPerSecond > 0
                ? options.speedCapInMetersPerSecond : defaultSpeed;
        int alternatives = straightLength < MIN_LENGTH_FOR_ALTERNATIVES_METERS ? 0
                : Math.max(0, Math.min(MAX_ALTERNATIVES, options.alternatives));
        List<Route> routes = new ArrayList<>();
        try {
            for (int k = 0; k <= alternatives; k++) {
                // k = 0 is the direct route; alternative k bends to the right (odd) or left (even), further each pair.
                double detour = k == 0 ? 0.0 : (k % 2 == 1 ? 1 : -1) * 0.15 * ((k + 1) / 2);
                Route route = buildRoute(waypoints, mode, speed, detour);
                route.optimizationMode = options.optimizationMode;
                routes.add(route);
            }
        } catch (Exception e) {
            callback.onRouteCalculated(RoutingError.INTERNAL_ERROR, null);
            return;
        }
        callback.onRouteCalculated(null, routes);
    }

    private static boolean isValid(GeoCoordinates c) {
        return c != null && !Double.isNaN(c.latitude) && !Double.isNaN(c.longitude)
                && c.latitude >= -90 && c.latitude <= 90 && c.longitude >= -180 && c.longitude <= 180;
    }

    private static Route buildRoute(List<Waypoint> waypoints, SectionTransportMode mode, double speed,
                                    double detourFactor) throws Exception {
        Route route = new Route();
        List<GeoCoordinates> routeVertices = new ArrayList<>();
        double totalLength = 0;
        Double previousBearing = null;
        for (int leg = 0; leg < waypoints.size() - 1; leg++) {
            GeoCoordinates from = waypoints.get(leg).coordinates;
            GeoCoordinates to = waypoints.get(leg + 1).coordinates;
            List<GeoCoordinates> corners = new ArrayList<>();
            corners.add(from);
            double legLength = from.distanceTo(to);
            if (detourFactor != 0 && legLength > 0) {
                GeoCoordinates middle = StandInGeometry.interpolate(from, to, 0.5);
                double side = StandInGeometry.bearing(from, to) + (detourFactor > 0 ? 90 : -90);
                corners.add(StandInGeometry.destination(middle, side, Math.abs(detourFactor) * legLength));
            }
            corners.add(to);

            // Densify, remembering the vertex index of each corner.
            List<GeoCoordinates> vertices = new ArrayList<>();
            vertices.add(copy(from));
            List<Integer> cornerIndexes = new ArrayList<>();
            cornerIndexes.add(0);
            for (int c = 0; c < corners.size() - 1; c++) {
                GeoCoordinates a = corners.get(c), b = corners.get(c + 1);
                int steps = Math.max(1, (int) Math.ceil(a.distanceTo(b) / MAX_VERTEX_SPACING_METERS));
                for (int s = 1; s < steps; s++) vertices.add(StandInGeometry.interpolate(a, b, (double) s / steps));
                vertices.add(c + 1 == corners.size() - 1 ? copy(b) : b);
                cornerIndexes.add(vertices.size() - 1);
            }
            double[] cumulative = StandInGeometry.cumulativeDistances(vertices);
            double length = cumulative[cumulative.length - 1];

            Section section = new Section();
            section.geometry = new GeoPolyline(vertices);
            section.lengthInMeters = (int) Math.round(length);
            section.duration = Duration.ofMillis(Math.round(length / speed * 1000));
            section.sectionTransportMode = mode;
            section.departurePlace = new RoutePlace(from, vertices.get(0));
            section.arrivalPlace = new RoutePlace(to, vertices.get(vertices.size() - 1));
            section.spans = buildSpans(cumulative, speed);

            // Maneuvers: DEPART (first leg) or a turn at the waypoint, turns at bends, ARRIVE (last leg).
            if (leg == 0) {
                section.maneuvers.add(new Maneuver(ManeuverAction.DEPART, vertices.get(0), leg, 0));
            } else {
                double out = StandInGeometry.bearing(vertices.get(0), vertices.get(1));
                section.maneuvers.add(new Maneuver(turnAction(previousBearing, out), vertices.get(0), leg, 0));
            }
            for (int c = 1; c < cornerIndexes.size() - 1; c++) {
                int index = cornerIndexes.get(c);
                double in = StandInGeometry.bearing(vertices.get(index - 1), vertices.get(index));
                double out = StandInGeometry.bearing(vertices.get(index), vertices.get(index + 1));
                section.maneuvers.add(new Maneuver(turnAction(in, out), vertices.get(index), leg, index));
            }
            int last = vertices.size() - 1;
            if (leg == waypoints.size() - 2) {
                section.maneuvers.add(new Maneuver(ManeuverAction.ARRIVE, vertices.get(last), leg, last));
            }
            previousBearing = StandInGeometry.bearing(vertices.get(last - 1), vertices.get(last));

            routeVertices.addAll(routeVertices.isEmpty() ? vertices : vertices.subList(1, vertices.size()));
            totalLength += length;
            route.sections.add(section);
        }
        route.geometry = new GeoPolyline(routeVertices);
        route.lengthInMeters = (int) Math.round(totalLength);
        route.duration = Duration.ofMillis(Math.round(totalLength / speed * 1000));
        route.trafficDelay = Duration.ofSeconds(0);
        route.sections = Collections.unmodifiableList(route.sections);
        return route;
    }

    private static GeoCoordinates copy(GeoCoordinates c) {
        return c.altitude != null ? new GeoCoordinates(c.latitude, c.longitude, c.altitude)
                : new GeoCoordinates(c.latitude, c.longitude);
    }

    /** Spans of about SPAN_LENGTH_METERS, starting at ascending vertex offsets from 0. */
    private static List<Span> buildSpans(double[] cumulative, double speed) {
        List<Span> spans = new ArrayList<>();
        int start = 0;
        for (int i = 1; i < cumulative.length; i++) {
            boolean end = i == cumulative.length - 1;
            if (end || cumulative[i] - cumulative[start] >= SPAN_LENGTH_METERS) {
                double length = cumulative[i] - cumulative[start];
                spans.add(new Span(start, (int) Math.round(length), Duration.ofMillis(Math.round(length / speed * 1000)),
                        new DynamicSpeedInfo(speed, speed)));
                start = i;
            }
        }
        if (spans.isEmpty()) {
            spans.add(new Span(0, 0, Duration.ofSeconds(0), new DynamicSpeedInfo(speed, speed)));
        }
        return spans;
    }

    private static ManeuverAction turnAction(double inBearing, double outBearing) {
        double angle = StandInGeometry.turnAngle(inBearing, outBearing);
        double magnitude = Math.abs(angle);
        boolean right = angle > 0;
        if (magnitude < 10) return ManeuverAction.CONTINUE_ON;
        if (magnitude < 45) return right ? ManeuverAction.SLIGHT_RIGHT_TURN : ManeuverAction.SLIGHT_LEFT_TURN;
        if (magnitude < 135) return right ? ManeuverAction.RIGHT_TURN : ManeuverAction.LEFT_TURN;
        if (magnitude < 170) return right ? ManeuverAction.SHARP_RIGHT_TURN : ManeuverAction.SHARP_LEFT_TURN;
        return right ? ManeuverAction.RIGHT_U_TURN : ManeuverAction.LEFT_U_TURN;
    }

    private static void recordUsage(String feature, String methodCall) {
        SDKNativeEngine.recordUsage(feature, methodCall, 0, 0);
    }
}
