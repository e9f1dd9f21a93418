/* Stand-in for the HERE SDK's GeoCoordinatesUpdate (the real SDK is not served here): a camera
 * target given as coordinates. */
package com.here.sdk.core;

public final class GeoCoordinatesUpdate {
    public double latitude;
    public double longitude;
    public Double altitude;

    public GeoCoordinatesUpdate(GeoCoordinates coordinates) {
        this.latitude = coordinates.latitude;
        this.longitude = coordinates.longitude;
        this.altitude = coordinates.altitude;
    }
}
