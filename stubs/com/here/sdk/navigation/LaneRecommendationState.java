/* Stand-in for the HERE SDK's LaneRecommendationState (the real SDK is not served here): how strongly a lane is recommended for the next maneuver. */
package com.here.sdk.navigation;

public enum LaneRecommendationState {
    HIGHLY_RECOMMENDED, RECOMMENDED, NOT_RECOMMENDED
}
