/* Stand-in for the HERE SDK's GeoCircle (the real SDK is not served here): a centre and a radius
 * in metres. */
package com.here.sdk.core;

public final class GeoCircle {
    public GeoCoordinates center;
    public double radiusInMeters;

    public GeoCircle(GeoCoordinates center, double radiusInMeters) {
        this.center = center;
        this.radiusInMeters = radiusInMeters;
    }
}
