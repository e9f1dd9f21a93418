/* Stand-in for the HERE SDK's LocationEngine (the real SDK is not served here): device positioning.
 * The stand-in has no positioning source: it keeps its listeners and started state and never
 * produces a location, so lastKnownLocation stays null. */
package com.here.sdk.location;

import com.here.sdk.core.Location;
import com.here.sdk.core.LocationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationEngine {
    private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean started;
    private volatile Location lastKnownLocation;

    public LocationEngine() {
    }

    public void addLocationListener(LocationListener listener) {
        listeners.add(listener);
    }

    public void start(LocationAccuracy accuracy) {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }
}
