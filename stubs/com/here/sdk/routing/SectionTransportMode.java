/* Stand-in for the HERE SDK's SectionTransportMode (the real SDK is not served here): the mode of transport used on a route section. */
package com.here.sdk.routing;

public enum SectionTransportMode {
    CAR, TRUCK, BUS, PEDESTRIAN, BICYCLE, SCOOTER, TAXI, FERRY, CAR_SHUTTLE_TRAIN
}
