/* Stand-in for the HERE SDK's lane access (the real SDK is not served here): who may use a lane. */
package com.here.sdk.navigation;

public final class LaneAccess {
    public boolean automobiles;
    public boolean buses;
    public boolean taxis;
    public boolean carpools;
    public boolean pedestrians;
    public boolean trucks;
    public boolean throughTraffic;
    public boolean deliveryVehicles;
    public boolean emergencyVehicles;
    public boolean motorcycles;
}
