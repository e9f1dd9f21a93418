/* Stand-in for the HERE SDK's RoadFeatures (the real SDK is not served here): road features a route can be told to avoid. */
package com.here.sdk.routing;

public enum RoadFeatures {
    FERRY, CONTROLLED_ACCESS_HIGHWAY, DIRT_ROAD, TOLL_ROAD, TUNNEL, U_TURNS, SEASONAL_CLOSURE, CAR_SHUTTLE_TRAIN
}
