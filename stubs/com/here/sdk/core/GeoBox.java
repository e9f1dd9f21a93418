/* Stand-in for the HERE SDK's GeoBox (the real SDK is not served here): an axis-aligned box given
 * by its south-west and north-east corners, with bounding-box helpers computed from the input. */
package com.here.sdk.core;

import java.util.List;
import java.util.Objects;

public final class GeoBox {
    private static final double EARTH_RADIUS_METERS = 6371000.0;

    public GeoCoordinates southWestCorner;
    public GeoCoordinates northEastCorner;

    public GeoBox(GeoCoordinates southWestCorner, GeoCoordinates northEastCorner) {
        this.southWestCorner = southWestCorner;
        this.northEastCorner = northEastCorner;
    }

    /** Smallest box holding every (non-null) point; null when there is none. */
    public static GeoBox containing(List<GeoCoordinates> coordinates) {
        if (coordinates == null) return null;
        double south = Double.POSITIVE_INFINITY, north = Double.NEGATIVE_INFINITY;
        double west = Double.POSITIVE_INFINITY, east = Double.NEGATIVE_INFINITY;
        boolean any = false;
        for (GeoCoordinates c : coordinates) {
            if (c == null) continue;
            any = true;
            south = Math.min(south, c.latitude);
            north = Math.max(north, c.latitude);
            west = Math.min(west, c.longitude);
            east = Math.max(east, c.longitude);
        }
        if (!any) return null;
        return new GeoBox(new GeoCoordinates(south, west), new GeoCoordinates(north, east));
    }

    /** Smallest box holding every given box; null when the list is empty. */
    public static GeoBox envelopeGeoBoxes(List<GeoBox> boxes) {
        if (boxes == null) return null;
        GeoBox result = null;
        for (GeoBox b : boxes) {
            if (b == null) continue;
            if (result == null) {
                result = new GeoBox(
                        new GeoCoordinates(b.southWestCorner.latitude, b.southWestCorner.longitude),
                        new GeoCoordinates(b.northEastCorner.latitude, b.northEastCorner.longitude));
            } else {
                result.southWestCorner.latitude = Math.min(result.southWestCorner.latitude, b.southWestCorner.latitude);
                result.southWestCorner.longitude = Math.min(result.southWestCorner.longitude, b.southWestCorner.longitude);
                result.northEastCorner.latitude = Math.max(result.northEastCorner.latitude, b.northEastCorner.latitude);
                result.northEastCorner.longitude = Math.max(result.northEastCorner.longitude, b.northEastCorner.longitude);
            }
        }
        return result;
    }

    /**
     * A new box grown by the given distances in metres on each side. Latitudes are clamped to
     * [-90, 90]; the east/west growth uses the metres-per-degree at the box's widest latitude.
     */
    public GeoBox expandedBy(double northMeters, double eastMeters, double southMeters, double westMeters) {
        if (northMeters < 0 || eastMeters < 0 || southMeters < 0 || westMeters < 0) {
            throw new IllegalArgumentException("expansion distances must not be negative");
        }
        double degPerMeterLat = Math.toDegrees(1.0 / EARTH_RADIUS_METERS);
        double north = Math.min(90.0, northEastCorner.latitude + northMeters * degPerMeterLat);
        double south = Math.max(-90.0, southWestCorner.latitude - southMeters * degPerMeterLat);
        double widestLat = Math.max(Math.abs(north), Math.abs(south));
        double cos = Math.max(Math.cos(Math.toRadians(widestLat)), 1e-9);
        double degPerMeterLon = degPerMeterLat / cos;
        double east = Math.min(180.0, northEastCorner.longitude + eastMeters * degPerMeterLon);
        double west = Math.max(-180.0, southWestCorner.longitude - westMeters * degPerMeterLon);
        return new GeoBox(new GeoCoordinates(south, west), new GeoCoordinates(north, east));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeoBox)) return false;
        GeoBox that = (GeoBox) o;
        return Objects.equals(southWestCorner, that.southWestCorner) && Objects.equals(northEastCorner, that.northEastCorner);
    }

    @Override
    public int hashCode() {
        return Objects.hash(southWestCorner, northEastCorner);
    }

    @Override
    public String toString() {
        return "GeoBox(" + southWestCorner + ", " + northEastCorner + ")";
    }
}
