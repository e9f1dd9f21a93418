/* Stand-in for the HERE SDK's Route (the real SDK is not served here): a calculated route, its whole
 * geometry and its sections. */
package com.here.sdk.routing;

import com.here.sdk.core.GeoPolyline;
import com.here.time.Duration;
import java.util.ArrayList;
import java.util.List;

public final class Route {
    public GeoPolyline geometry;
    public List<Section> sections = new ArrayList<>();
    public int lengthInMeters;
    public Duration duration;
    public Duration trafficDelay = Duration.ofSeconds(0);
    public OptimizationMode optimizationMode = OptimizationMode.FASTEST;

    @Override
    public String toString() {
        return "Route(" + lengthInMeters + " m, " + (duration == null ? "?" : duration.toSeconds()) + " s, "
                + sections.size() + " sections)";
    }
}
