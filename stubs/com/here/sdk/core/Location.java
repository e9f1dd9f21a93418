/* Stand-in for the HERE SDK's Location (the real SDK is not served here): a position fix; every
 * measurement besides the coordinates is optional (null when unknown). */
package com.here.sdk.core;

import java.util.Date;

public final class Location {
    public GeoCoordinates coordinates;
    public Date time;
    public Double bearingInDegrees;
    public Double speedInMetersPerSecond;
    public Double horizontalAccuracyInMeters;
    public Double verticalAccuracyInMeters;
    public Double bearingAccuracyInDegrees;
    public Double speedAccuracyInMetersPerSecond;

    public Location(GeoCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public String toString() {
        return "Location(" + coordinates + ", time=" + time + ", bearing=" + bearingInDegrees
                + ", speed=" + speedInMetersPerSecond + ")";
    }
}
