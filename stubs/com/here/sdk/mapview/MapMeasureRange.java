/* Stand-in for the HERE SDK's MapMeasureRange (the real SDK is not served here): a range of one
 * measure kind, e.g. zoom levels 3 to 20. */
package com.here.sdk.mapview;

public final class MapMeasureRange {
    public MapMeasure.Kind measureKind;
    public double minimumValue;
    public double maximumValue;

    public MapMeasureRange(MapMeasure.Kind measureKind, double minimumValue, double maximumValue) {
        this.measureKind = measureKind;
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
    }
}
