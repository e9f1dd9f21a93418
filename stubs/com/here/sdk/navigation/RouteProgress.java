/* Stand-in for the HERE SDK's RouteProgress (the real SDK is not served here): progress along the route,
 * one entry per remaining section (the last one runs to the destination) and per upcoming maneuver. */
package com.here.sdk.navigation;

import java.util.List;

public final class RouteProgress {
    public int sectionIndex;
    public List<SectionProgress> sectionProgress;
    public List<ManeuverProgress> maneuverProgress;

    public RouteProgress(int sectionIndex, List<SectionProgress> sectionProgress, List<ManeuverProgress> maneuverProgress) {
        this.sectionIndex = sectionIndex;
        this.sectionProgress = sectionProgress;
        this.maneuverProgress = maneuverProgress;
    }
}
