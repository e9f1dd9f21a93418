/* Part of the HERE SDK stand-in (the real SDK is not served here): Web Mercator maths shared by the
 * camera and picking; world pixel coordinates at zoom z span 256 * 2^z pixels. */
package com.here.sdk.mapview;

import com.here.sdk.core.GeoCoordinates;

final class WebMercator {
    static final double TILE_SIZE = 256.0;
    static final double EARTH_CIRCUMFERENCE_METERS = 2 * Math.PI * 6378137.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private WebMercator() {
    }

    /** Normalized x in [0, 1] for a longitude. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Normalized y in [0, 1] (0 = north edge) for a latitude. */
    static double y(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    static double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    static GeoCoordinates unproject(double worldX, double worldY, double zoom) {
        double size = worldSize(zoom);
        double nx = worldX / size;
        double ny = Math.max(0.0, Math.min(1.0, worldY / size));
        double lon = longitude(nx);
        lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        return new GeoCoordinates(latitude(ny), lon);
    }

    static double metersPerPixel(double latitude, double zoom) {
        return EARTH_CIRCUMFERENCE_METERS * Math.cos(Math.toRadians(latitude)) / worldSize(zoom);
    }

    /** Zoom level at which one pixel covers the given number of metres at the latitude. */
    static double zoomForMetersPerPixel(double latitude, double metersPerPixel) {
        double cos = Math.max(Math.cos(Math.toRadians(latitude)), 1e-9);
        return Math.log(EARTH_CIRCUMFERENCE_METERS * cos / (TILE_SIZE * metersPerPixel)) / Math.log(2);
    }
}
