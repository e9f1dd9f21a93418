/* Stand-in for the HERE SDK's ManeuverViewLaneAssistance (the real SDK is not served here): the lanes
 * for the next maneuver and the one after it. */
package com.here.sdk.navigation;

import java.util.ArrayList;
import java.util.List;

public final class ManeuverViewLaneAssistance {
    public List<Lane> lanesForNextManeuver = new ArrayList<>();
    public List<Lane> lanesForNextNextManeuver = new ArrayList<>();

    public ManeuverViewLaneAssistance(List<Lane> lanesForNextManeuver, List<Lane> lanesForNextNextManeuver) {
        this.lanesForNextManeuver = lanesForNextManeuver;
        this.lanesForNextNextManeuver = lanesForNextNextManeuver;
    }
}
