/* Stand-in for the HERE SDK's Lane (the real SDK is not served here): one lane before a maneuver, where
 * it leads, which of those directions follow the route and whether it is recommended. */
package com.here.sdk.navigation;

import java.util.ArrayList;
import java.util.List;

public final class Lane {
    public List<LaneDirection> directions = new ArrayList<>();
    public List<LaneDirection> directionsOnRoute = new ArrayList<>();
    public LaneRecommendationState recommendationState = LaneRecommendationState.NOT_RECOMMENDED;
    public LaneType type = new LaneType();
    public LaneAccess access = new LaneAccess();

    @Override
    public String toString() {
        return "Lane(" + directions + ", onRoute=" + directionsOnRoute + ", " + recommendationState + ")";
    }
}
