/* Stand-in for the HERE SDK's LocationSimulator (the real SDK is not served here). After start() it
 * drives along the route geometry (or the GPX track's points) on a Handler of the main looper, emitting
 * a Location with coordinates, bearing, speed and time to its listener every notificationInterval. It
 * moves at the route's average speed (length / duration; for a track, from its timestamps or recorded
 * speeds, else 50 km/h) times speedFactor. The last location is emitted with speed 0, then it stops.
 * pause() keeps the position, resume() continues from it, stop() ends the run. */
package com.here.sdk.navigation;

import android.os.Handler;
import android.os.Looper;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.Location;
import com.here.sdk.core.LocationListener;
import com.here.sdk.routing.Route;
import com.here.sdk.routing.StandInGeometry;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LocationSimulator {
    private static final double DEFAULT_SPEED_MPS = 50 / 3.6;

    private final List<GeoCoordinates> vertices;
    private final double[] cumulative;
    private final double speedInMetersPerSecond;
    private final long intervalMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;

    private LocationListener listener;
    private double traveled;
    private boolean running;
    private boolean finished;

    public LocationSimulator(Route route, LocationSimulatorOptions options) {
        this.vertices = new ArrayList<>(route.geometry.vertices);
        this.cumulative = StandInGeometry.cumulativeDistances(vertices);
        double seconds = route.duration == null ? 0 : route.duration.toMillis() / 1000.0;
        double speed = seconds > 0 && route.lengthInMeters > 0 ? route.lengthInMeters / seconds : DEFAULT_SPEED_MPS;
        this.speedInMetersPerSecond = speed * factor(options);
        this.intervalMillis = interval(options);
    }

    public LocationSimulator(GPXTrack track, LocationSimulatorOptions options) {
        this.vertices = new ArrayList<>();
        for (Location location : track.locations) vertices.add(location.coordinates);
        this.cumulative = StandInGeometry.cumulativeDistances(vertices);
        this.speedInMetersPerSecond = trackSpeed(track.locations, cumulative) * factor(options);
        this.intervalMillis = interval(options);
    }

    private static double factor(LocationSimulatorOptions options) {
        return options == null || options.speedFactor <= 0 ? 1.0 : options.speedFactor;
    }

    private static long interval(LocationSimulatorOptions options) {
        long millis = options == null || options.notificationInterval == null ? 1000 : options.notificationInterval.toMillis();
        return Math.max(1, millis);
    }

    /** Average speed of the track: length over the time between its first and last timestamps, else mean recorded speed. */
    private static double trackSpeed(List<Location> locations, double[] cumulative) {
        if (locations.size() >= 2) {
            Date first = locations.get(0).time, last = locations.get(locations.size() - 1).time;
            double length = cumulative[cumulative.length - 1];
            if (first != null && last != null && last.getTime() > first.getTime() && length > 0) {
                return length / ((last.getTime() - first.getTime()) / 1000.0);
            }
        }
        double sum = 0;
        int count = 0;
        for (Location location : locations) {
            if (location.speedInMetersPerSecond != null && location.speedInMetersPerSecond > 0) {
                sum += location.speedInMetersPerSecond;
                count++;
            }
        }
        return count > 0 ? sum / count : DEFAULT_SPEED_MPS;
    }

    public synchronized LocationListener getListener() {
        return listener;
    }

    public synchronized void setListener(LocationListener listener) {
        this.listener = listener;
    }

    /** Starts from the beginning of the route or track. */
    public synchronized void start() {
        handler.removeCallbacks(tick);
        traveled = 0;
        finished = false;
        running = true;
        handler.post(tick);
    }

    public synchronized void stop() {
        running = false;
        finished = true;
        handler.removeCallbacks(tick);
    }

    public synchronized void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public synchronized void resume() {
        if (running || finished) return;
        running = true;
        handler.post(tick);
    }

    private void tick() {
        Location location;
        LocationListener target;
        synchronized (this) {
            if (!running || vertices.isEmpty()) return;
            double total = cumulative[cumulative.length - 1];
            boolean atEnd = traveled >= total;
            location = locationAt(Math.min(traveled, total), atEnd);
            target = listener;
            if (atEnd) {
                running = false;
                finished = true;
            } else {
                traveled += speedInMetersPerSecond * intervalMillis / 1000.0;
                handler.postDelayed(tick, intervalMillis);
            }
        }
        if (target != null) target.onLocationUpdated(location);
    }

    private Location locationAt(double distance, boolean atEnd) {
        Location location;
        if (vertices.size() < 2) {
            location = new Location(new GeoCoordinates(vertices.get(0).latitude, vertices.get(0).longitude));
        } else {
            StandInGeometry.Projection p = StandInGeometry.pointAlong(vertices, cumulative, distance);
            location = new Location(p.point);
            location.bearingInDegrees = p.bearingInDegrees;
        }
        location.speedInMetersPerSecond = atEnd ? 0.0 : speedInMetersPerSecond;
        location.time = new Date();
        location.horizontalAccuracyInMeters = 1.0;
        location.verticalAccuracyInMeters = 1.0;
        location.bearingAccuracyInDegrees = 1.0;
        location.speedAccuracyInMetersPerSecond = 0.5;
        return location;
    }
}
