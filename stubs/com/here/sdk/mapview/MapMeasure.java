/* Stand-in for the HERE SDK's MapMeasure (the real SDK is not served here): a zoom level, a
 * camera distance in metres or a scale. */
package com.here.sdk.mapview;

public final class MapMeasure {
    public enum Kind {
        ZOOM_LEVEL,
        DISTANCE_IN_METERS,
        SCALE
    }

    public Kind kind;
    public double value;

    public MapMeasure(Kind kind, double value) {
        this.kind = kind;
        this.value = value;
    }
}
