/* Stand-in for the HERE SDK's RoutePrefetcher (the real SDK is not served here): map data
 * prefetching around a point or along the navigator's route. No data is fetched; each prefetch
 * request is counted in the engine's usage statistics and the corridor length is kept. */
package com.here.sdk.prefetcher;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.engine.SDKNativeEngine;
import com.here.sdk.navigation.VisualNavigator;

public final class RoutePrefetcher {
    private final SDKNativeEngine engine;
    private int prefetchCorridorLengthMeters = 1000;
    private VisualNavigator intervalNavigator;

    public RoutePrefetcher(SDKNativeEngine engine) {
        this.engine = engine;
    }

    public void prefetchAroundLocationWithRadius(GeoCoordinates center, double radiusInMeters) {
        if (radiusInMeters <= 0) return;
        SDKNativeEngine.recordUsage("PREFETCH", "prefetchAroundLocationWithRadius", 0, 0);
    }

    public synchronized void prefetchAroundRouteOnIntervals(VisualNavigator navigator) {
        intervalNavigator = navigator;
        SDKNativeEngine.recordUsage("PREFETCH", "prefetchAroundRouteOnIntervals", 0, 0);
    }

    public synchronized void stopPrefetchAroundRoute() {
        intervalNavigator = null;
    }

    public synchronized int getPrefetchCorridorLengthMeters() {
        return prefetchCorridorLengthMeters;
    }

    public synchronized void setPrefetchCorridorLengthMeters(int lengthMeters) {
        if (lengthMeters > 0) prefetchCorridorLengthMeters = lengthMeters;
    }
}
