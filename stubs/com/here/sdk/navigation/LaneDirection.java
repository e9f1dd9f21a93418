/* Stand-in for the HERE SDK's LaneDirection (the real SDK is not served here): a direction a lane leads to. */
package com.here.sdk.navigation;

public enum LaneDirection {
    SLIGHT_LEFT, QUITE_LEFT, HARD_LEFT, U_TURN_LEFT, STRAIGHT, U_TURN_RIGHT, HARD_RIGHT, QUITE_RIGHT, SLIGHT_RIGHT
}
