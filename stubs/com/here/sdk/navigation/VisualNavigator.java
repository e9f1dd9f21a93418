/* Stand-in for the HERE SDK's VisualNavigator (the real SDK is not served here). It computes guidance
 * for real from the locations it is fed: each location is matched onto the route geometry (nearest
 * point, searching ahead of the last match first); within 50 m it reports the navigable location, route
 * progress (remaining distance and time per section and per upcoming maneuver), voice texts at 1000,
 * 300 and 50 m before a maneuver, and the destination once within 20 m of the end; further off it
 * reports a route deviation. The speed limit is unknown (null), and lane assistance, railway crossing
 * and truck restriction warnings are never reported (the routes carry no such data). Rendering members
 * hold what the navigator reads, or nothing; nothing is drawn. */
package com.here.sdk.navigation;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.Location;
import com.here.sdk.core.LocationListener;
import com.here.sdk.core.UnitSystem;
import com.here.sdk.mapview.LocationIndicator;
import com.here.sdk.mapview.MapView;
import com.here.sdk.routing.Maneuver;
import com.here.sdk.routing.ManeuverAction;
import com.here.sdk.routing.Route;
import com.here.sdk.routing.StandInGeometry;
import com.here.sdk.routing.TrafficOnRoute;
import com.here.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class VisualNavigator implements NavigatorInterface, LocationListener {
    private static final double ROUTE_DEVIATION_METERS = 50.0;
    private static final double DESTINATION_REACHED_METERS = 20.0;
    private static final double REMAINING_DISTANCE_TOLERANCE_METERS = 100.0;
    private static final double[] ANNOUNCEMENT_STAGES_METERS = {1000.0, 300.0, 50.0};
    private static final double DEFAULT_SPEED_MPS = 50 / 3.6;

    private RouteProgressListener routeProgressListener;
    private DestinationReachedListener destinationReachedListener;
    private EventTextListener eventTextListener;
    private ManeuverViewLaneAssistanceListener maneuverViewLaneAssistanceListener;
    private NavigableLocationListener navigableLocationListener;
    private RouteDeviationListener routeDeviationListener;
    private RailwayCrossingWarningListener railwayCrossingWarningListener;
    private TruckRestrictionsWarningListener truckRestrictionsWarningListener;
    private SpeedLimitListener speedLimitListener;

    private Route route;
    private TrafficOnRoute trafficOnRoute;
    private CameraBehavior cameraBehavior;
    private LocationIndicator customLocationIndicator;
    private MapView renderingMapView;
    private boolean routeVisible = true;
    private Map<Double, Double> measureDependentWidth = defaultWidths();
    private ManeuverNotificationOptions maneuverNotificationOptions = new ManeuverNotificationOptions();

    // Derived from the route when it is set.
    private List<GeoCoordinates> vertices = Collections.emptyList();
    private double[] cumulative = new double[0];
    private double[] sectionEnds = new double[0];
    private final List<Maneuver> maneuvers = new ArrayList<>();
    private double[] maneuverDistances = new double[0];
    private double routeSpeed = DEFAULT_SPEED_MPS;

    // Guidance state, reset with the route.
    private int lastSegment;
    private double traveled;
    private NavigableLocation lastLocationOnRoute;
    private boolean destinationReached;
    private boolean speedLimitSent;
    private final Map<Integer, Integer> announcedStages = new HashMap<>();

    public VisualNavigator() {
    }

    private static Map<Double, Double> defaultWidths() {
        Map<Double, Double> widths = new LinkedHashMap<>();
        widths.put(10.0, 6.0);
        widths.put(15.0, 10.0);
        widths.put(20.0, 16.0);
        return widths;
    }

    // ---- route ----

    @Override
    public synchronized Route getRoute() {
        return route;
    }

    @Override
    public synchronized void setRoute(Route route) {
        this.route = route;
        maneuvers.clear();
        lastSegment = 0;
        traveled = 0;
        lastLocationOnRoute = null;
        destinationReached = false;
        speedLimitSent = false;
        announcedStages.clear();
        if (route == null || route.geometry == null) {
            vertices = Collections.emptyList();
            cumulative = new double[0];
            sectionEnds = new double[0];
            maneuverDistances = new double[0];
            return;
        }
        vertices = route.geometry.vertices;
        cumulative = StandInGeometry.cumulativeDistances(vertices);
        double total = cumulative.length == 0 ? 0 : cumulative[cumulative.length - 1];
        int sectionCount = route.sections.size();
        sectionEnds = new double[sectionCount];
        int[] sectionBases = new int[sectionCount];
        int base = 0;
        for (int k = 0; k < sectionCount; k++) {
            sectionBases[k] = base;
            int sectionVertices = route.sections.get(k).geometry.vertices.size();
            base += Math.max(0, sectionVertices - 1);
            sectionEnds[k] = k == sectionCount - 1 ? total : distanceAtIndex(base);
        }
        List<Double> distances = new ArrayList<>();
        for (int k = 0; k < sectionCount; k++) {
            for (Maneuver maneuver : route.sections.get(k).maneuvers) {
                maneuvers.add(maneuver);
                distances.add(distanceAtIndex(sectionBases[k] + maneuver.offset));
            }
        }
        maneuverDistances = new double[distances.size()];
        for (int i = 0; i < maneuverDistances.length; i++) maneuverDistances[i] = distances.get(i);
        double seconds = route.duration == null ? 0 : route.duration.toMillis() / 1000.0;
        routeSpeed = seconds > 0 && route.lengthInMeters > 0 ? route.lengthInMeters / seconds : DEFAULT_SPEED_MPS;
    }

    private double distanceAtIndex(int index) {
        if (cumulative.length == 0) return 0;
        return cumulative[Math.max(0, Math.min(cumulative.length - 1, index))];
    }

    public synchronized TrafficOnRoute getTrafficOnRoute() {
        return trafficOnRoute;
    }

    public synchronized void setTrafficOnRoute(TrafficOnRoute trafficOnRoute) {
        this.trafficOnRoute = trafficOnRoute;
    }

    @Override
    public synchronized Maneuver getManeuver(int index) {
        return index >= 0 && index < maneuvers.size() ? maneuvers.get(index) : null;
    }

    @Override
    public synchronized Integer calculateRemainingDistanceInMeters(GeoCoordinates coordinates) {
        if (route == null || coordinates == null || vertices.size() < 2) return null;
        StandInGeometry.Projection p = StandInGeometry.project(vertices, cumulative, coordinates, lastSegment,
                vertices.size() - 2);
        if (p == null || p.distanceOffInMeters > REMAINING_DISTANCE_TOLERANCE_METERS
                || p.distanceAlongInMeters < traveled - 1.0) {
            return null;
        }
        return (int) Math.round(Math.max(0, p.distanceAlongInMeters - traveled));
    }

    // ---- guidance ----

    @Override
    public void onLocationUpdated(Location location) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            if (location == null || location.coordinates == null) return;
            if (route == null || vertices.size() < 2) {
                NavigableLocation navigable = new NavigableLocation(location, null);
                events.add(() -> { if (navigableLocationListener != null) navigableLocationListener.onNavigableLocationUpdated(navigable); });
                addSpeedLimit(events);
            } else {
                guide(location, events);
            }
            if (renderingMapView != null && customLocationIndicator != null) {
                customLocationIndicator.updateLocation(location);
            }
        }
        for (Runnable event : events) event.run();
    }

    private void guide(Location location, List<Runnable> events) {
        int lastIndex = vertices.size() - 2;
        StandInGeometry.Projection p = StandInGeometry.project(vertices, cumulative, location.coordinates,
                lastSegment - 2, lastIndex);
        if (p.distanceOffInMeters > ROUTE_DEVIATION_METERS && lastSegment > 2) {
            StandInGeometry.Projection global = StandInGeometry.project(vertices, cumulative, location.coordinates, 0, lastIndex);
            if (global.distanceOffInMeters < p.distanceOffInMeters) p = global;
        }
        if (p.distanceOffInMeters > ROUTE_DEVIATION_METERS) {
            NavigableLocation navigable = new NavigableLocation(location, null);
            events.add(() -> { if (navigableLocationListener != null) navigableLocationListener.onNavigableLocationUpdated(navigable); });
            if (!destinationReached) {
                RouteDeviation deviation = new RouteDeviation(navigable, lastLocationOnRoute);
                events.add(() -> { if (routeDeviationListener != null) routeDeviationListener.onRouteDeviation(deviation); });
            }
            return;
        }
        lastSegment = p.segmentIndex;
        traveled = p.distanceAlongInMeters;
        NavigableLocation navigable = new NavigableLocation(location,
                new MapMatchedLocation(p.point, p.bearingInDegrees));
        lastLocationOnRoute = navigable;
        events.add(() -> { if (navigableLocationListener != null) navigableLocationListener.onNavigableLocationUpdated(navigable); });
        addSpeedLimit(events);
        if (destinationReached) return;

        RouteProgress progress = progress();
        events.add(() -> { if (routeProgressListener != null) routeProgressListener.onRouteProgressUpdated(progress); });

        ManeuverProgress next = progress.maneuverProgress.get(0);
        String text = announcement(next.maneuverIndex, next.remainingDistanceInMeters);
        if (text != null) {
            EventText eventText = new EventText(text);
            events.add(() -> { if (eventTextListener != null) eventTextListener.onEventTextUpdated(eventText); });
        }

        double remaining = cumulative[cumulative.length - 1] - traveled;
        if (remaining <= DESTINATION_REACHED_METERS) {
            destinationReached = true;
            events.add(() -> { if (destinationReachedListener != null) destinationReachedListener.onDestinationReached(); });
        }
    }

    private void addSpeedLimit(List<Runnable> events) {
        if (speedLimitSent) return;
        speedLimitSent = true;
        // The limit sent here is always null and goes out once per route. The HERE SDK reports the
        // limit of the current road from its map data as it changes.
        SpeedLimit speedLimit = new SpeedLimit(null);
        events.add(() -> { if (speedLimitListener != null) speedLimitListener.onSpeedLimitUpdated(speedLimit); });
    }

    private RouteProgress progress() {
        int currentSection = sectionEnds.length - 1;
        for (int k = 0; k < sectionEnds.length; k++) {
            if (traveled <= sectionEnds[k]) {
                currentSection = k;
                break;
            }
        }
        List<SectionProgress> sections = new ArrayList<>();
        for (int k = Math.max(0, currentSection); k < sectionEnds.length; k++) {
            double remaining = Math.max(0, sectionEnds[k] - traveled);
            sections.add(new SectionProgress((int) Math.round(remaining), durationFor(remaining), Duration.ofSeconds(0)));
        }
        if (sections.isEmpty()) {
            double remaining = Math.max(0, cumulative[cumulative.length - 1] - traveled);
            sections.add(new SectionProgress((int) Math.round(remaining), durationFor(remaining), Duration.ofSeconds(0)));
        }
        List<ManeuverProgress> upcoming = new ArrayList<>();
        for (int i = 0; i < maneuvers.size(); i++) {
            if (maneuverDistances[i] > traveled + 1.0) {
                double remaining = maneuverDistances[i] - traveled;
                upcoming.add(new ManeuverProgress(i, (int) Math.round(remaining), durationFor(remaining)));
            }
        }
        if (upcoming.isEmpty()) {
            // Keep the last maneuver (ARRIVE) so that there is always a next maneuver.
            double remaining = Math.max(0, cumulative[cumulative.length - 1] - traveled);
            upcoming.add(new ManeuverProgress(Math.max(0, maneuvers.size() - 1), (int) Math.round(remaining),
                    durationFor(remaining)));
        }
        return new RouteProgress(Math.max(0, currentSection), sections, upcoming);
    }

    private Duration durationFor(double meters) {
        return Duration.ofMillis(Math.round(meters / routeSpeed * 1000));
    }

    /** The text for the closest announcement stage the maneuver has newly entered, else null. */
    private String announcement(int maneuverIndex, int remainingMeters) {
        Maneuver maneuver = getManeuver(maneuverIndex);
        if (maneuver == null || maneuver.action == ManeuverAction.DEPART) return null;
        int stage = -1;
        for (int s = 0; s < ANNOUNCEMENT_STAGES_METERS.length; s++) {
            if (remainingMeters <= ANNOUNCEMENT_STAGES_METERS[s]) stage = s;
        }
        Integer announced = announcedStages.get(maneuverIndex);
        if (stage < 0 || (announced != null && announced >= stage)) return null;
        announcedStages.put(maneuverIndex, stage);
        boolean now = stage == ANNOUNCEMENT_STAGES_METERS.length - 1;
        if (maneuver.action == ManeuverAction.ARRIVE) {
            return now ? "You have reached your destination"
                    : "In " + formatDistance(remainingMeters) + " you will reach your destination";
        }
        String phrase = phrase(maneuver.action);
        if (now) return Character.toUpperCase(phrase.charAt(0)) + phrase.substring(1) + " now";
        return "In " + formatDistance(remainingMeters) + " " + phrase;
    }

    private String formatDistance(int meters) {
        // Only the unit system is read from the options. The language setting is ignored, so every
        // text comes out in English. The HERE SDK instead writes its voice texts in the chosen
        // language.
        UnitSystem units = maneuverNotificationOptions.unitSystem;
        if (units == UnitSystem.IMPERIAL_US || units == UnitSystem.IMPERIAL_UK) {
            double miles = meters / 1609.344;
            if (miles >= 0.1) {
                String value = String.format(Locale.US, "%.1f", miles);
                if (value.endsWith(".0")) value = value.substring(0, value.length() - 2);
                return value + (value.equals("1") ? " mile" : " miles");
            }
            if (units == UnitSystem.IMPERIAL_UK) {
                return Math.max(10, Math.round(meters * 1.0936133 / 10.0) * 10) + " yards";
            }
            return Math.max(50, Math.round(meters * 3.2808399 / 50.0) * 50) + " feet";
        }
        if (meters >= 1000) {
            String value = String.format(Locale.US, "%.1f", meters / 1000.0);
            if (value.endsWith(".0")) value = value.substring(0, value.length() - 2);
            return value + (value.equals("1") ? " kilometer" : " kilometers");
        }
        return Math.max(10, Math.round(meters / 10.0) * 10) + " meters";
    }

    private static String phrase(ManeuverAction action) {
        String name = action.name();
        String side = name.startsWith("LEFT") || name.contains("_LEFT") ? "left"
                : name.startsWith("RIGHT") || name.contains("_RIGHT") ? "right" : "";
        if (name.contains("ROUNDABOUT_EXIT")) {
            int exit = Integer.parseInt(name.substring(name.indexOf("EXIT") + 4));
            return "at the roundabout take the " + ordinal(exit) + " exit";
        }
        if (name.endsWith("ROUNDABOUT_ENTER")) return "enter the roundabout";
        if (name.endsWith("ROUNDABOUT_PASS")) return "pass the roundabout";
        if (name.startsWith("SLIGHT")) return "bear " + side;
        if (name.startsWith("SHARP")) return "make a sharp " + side;
        if (name.endsWith("U_TURN")) return "make a U-turn";
        if (name.endsWith("_TURN")) return "turn " + side;
        if (name.endsWith("_EXIT")) return "take the exit on the " + side;
        if (name.endsWith("_RAMP")) return "take the ramp on the " + side;
        if (action == ManeuverAction.MIDDLE_FORK) return "keep to the middle";
        if (name.endsWith("_FORK")) return "keep " + side;
        if (name.startsWith("ENTER_HIGHWAY")) return "merge onto the highway";
        return "continue straight";
    }

    private static String ordinal(int n) {
        if (n % 100 >= 11 && n % 100 <= 13) return n + "th";
        switch (n % 10) {
            case 1: return n + "st";
            case 2: return n + "nd";
            case 3: return n + "rd";
            default: return n + "th";
        }
    }

    // ---- listeners ----

    public synchronized RouteProgressListener getRouteProgressListener() { return routeProgressListener; }
    public synchronized void setRouteProgressListener(RouteProgressListener listener) { routeProgressListener = listener; }
    public synchronized DestinationReachedListener getDestinationReachedListener() { return destinationReachedListener; }
    public synchronized void setDestinationReachedListener(DestinationReachedListener listener) { destinationReachedListener = listener; }
    public synchronized EventTextListener getEventTextListener() { return eventTextListener; }
    public synchronized void setEventTextListener(EventTextListener listener) { eventTextListener = listener; }
    public synchronized ManeuverViewLaneAssistanceListener getManeuverViewLaneAssistanceListener() { return maneuverViewLaneAssistanceListener; }
    public synchronized void setManeuverViewLaneAssistanceListener(ManeuverViewLaneAssistanceListener listener) { maneuverViewLaneAssistanceListener = listener; }
    public synchronized NavigableLocationListener getNavigableLocationListener() { return navigableLocationListener; }
    public synchronized void setNavigableLocationListener(NavigableLocationListener listener) { navigableLocationListener = listener; }
    public synchronized RouteDeviationListener getRouteDeviationListener() { return routeDeviationListener; }
    public synchronized void setRouteDeviationListener(RouteDeviationListener listener) { routeDeviationListener = listener; }
    public synchronized RailwayCrossingWarningListener getRailwayCrossingWarningListener() { return railwayCrossingWarningListener; }
    public synchronized void setRailwayCrossingWarningListener(RailwayCrossingWarningListener listener) { railwayCrossingWarningListener = listener; }
    public synchronized TruckRestrictionsWarningListener getTruckRestrictionsWarningListener() { return truckRestrictionsWarningListener; }
    public synchronized void setTruckRestrictionsWarningListener(TruckRestrictionsWarningListener listener) { truckRestrictionsWarningListener = listener; }
    public synchronized SpeedLimitListener getSpeedLimitListener() { return speedLimitListener; }
    public synchronized void setSpeedLimitListener(SpeedLimitListener listener) { speedLimitListener = listener; }

    // ---- settings and rendering (nothing is drawn) ----

    public synchronized void setManeuverNotificationOptions(ManeuverNotificationOptions options) {
        maneuverNotificationOptions = options == null ? new ManeuverNotificationOptions() : options;
    }

    /**
     * This method is empty in this stub, so the distances have no effect. In the HERE SDK they set
     * how far ahead warnings of the given type are sent.
     */
    public void setWarningNotificationDistances(WarningType type, WarningNotificationDistances distances) {
    }

    public synchronized CameraBehavior getCameraBehavior() { return cameraBehavior; }
    public synchronized void setCameraBehavior(CameraBehavior cameraBehavior) { this.cameraBehavior = cameraBehavior; }
    public synchronized LocationIndicator getCustomLocationIndicator() { return customLocationIndicator; }
    public synchronized void setCustomLocationIndicator(LocationIndicator indicator) { customLocationIndicator = indicator; }
    public synchronized boolean isRouteVisible() { return routeVisible; }
    /**
     * The flag is only stored and read back here. In the HERE SDK it shows or hides the route line
     * drawn on the map.
     */
    public synchronized void setRouteVisible(boolean visible) { routeVisible = visible; }
    /**
     * This method is empty in this stub, so the argument is ignored. The HERE SDK shows or hides
     * the traffic along the rendered route with it.
     */
    public void setTrafficOnRouteVisible(boolean visible) { }
    /**
     * This method is empty in this stub, so the colours are ignored. The HERE SDK applies them to
     * the route and the location indicator it draws.
     */
    public void setColors(VisualNavigatorColors colors) { }
    public synchronized Map<Double, Double> getMeasureDependentWidth() { return new LinkedHashMap<>(measureDependentWidth); }
    public synchronized void setMeasureDependentWidth(Map<Double, Double> widths) { measureDependentWidth = new LinkedHashMap<>(widths); }

    /**
     * This only stores the map view, which onLocationUpdated checks before it moves a custom
     * location indicator. The HERE SDK draws the route and its own location indicator onto the
     * view, and has its camera follow the vehicle.
     */
    public synchronized void startRendering(MapView mapView) {
        renderingMapView = mapView;
    }

    public synchronized void stopRendering() {
        renderingMapView = null;
    }
}
