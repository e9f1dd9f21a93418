/* Stand-in for the HERE SDK's Maneuver (the real SDK is not served here): an action at a point of the
 * route, located by its section and the vertex index (offset) in that section's geometry. */
package com.here.sdk.routing;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.LocalizedTexts;

public final class Maneuver {
    public ManeuverAction action;
    public GeoCoordinates coordinates;
    public int sectionIndex;
    public int offset;
    public RoadTexts roadTexts = new RoadTexts();
    public RoadTexts nextRoadTexts = new RoadTexts();
    public RoadType roadType;
    public RoadType nextRoadType;
    public Signpost signpost;
    public LocalizedTexts exitSignTexts = new LocalizedTexts();
    public LocalizedTexts intersectionNames = new LocalizedTexts();
    public String countryCode;

    public Maneuver(ManeuverAction action, GeoCoordinates coordinates, int sectionIndex, int offset) {
        this.action = action;
        this.coordinates = coordinates;
        this.sectionIndex = sectionIndex;
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "Maneuver(" + action + " at " + coordinates + ", section " + sectionIndex + ", offset " + offset + ")";
    }
}
