/* Stand-in for the HERE SDK's ManeuverViewLaneAssistanceListener (the real SDK is not served here): receives the lanes to take for the next maneuvers. */
package com.here.sdk.navigation;

public interface ManeuverViewLaneAssistanceListener {
    void onLaneAssistanceUpdated(ManeuverViewLaneAssistance laneAssistance);
}
