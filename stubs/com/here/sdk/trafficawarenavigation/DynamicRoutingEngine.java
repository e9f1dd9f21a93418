/* Stand-in for the HERE SDK's DynamicRoutingEngine (the real SDK is not served here): it holds the route,
 * listener and latest position it is given but never polls, since the stand-in's routes carry no traffic
 * and so no better route can appear; the listener is never called. */
package com.here.sdk.trafficawarenavigation;

import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.navigation.MapMatchedLocation;
import com.here.sdk.routing.Route;

public final class DynamicRoutingEngine {
    private final DynamicRoutingEngineOptions options;
    private Route route;
    private DynamicRoutingListener listener;
    private MapMatchedLocation currentLocation;
    private int currentSectionIndex;

    public DynamicRoutingEngine(DynamicRoutingEngineOptions options) {
        this.options = options;
    }

    public DynamicRoutingEngine(SDKNativeEngine engine, DynamicRoutingEngineOptions options) {
        this(options);
    }

    public synchronized void start(Route route, DynamicRoutingListener listener) {
        this.route = route;
        this.listener = listener;
    }

    public synchronized void stop() {
        route = null;
        listener = null;
    }

    public synchronized void updateCurrentLocation(MapMatchedLocation location, int sectionIndex) {
        currentLocation = location;
        currentSectionIndex = sectionIndex;
    }

    public synchronized boolean isRunning() {
        return route != null;
    }
}
