/* Stand-in for the HERE SDK's MapCameraLimits (the real SDK is not served here): the zoom range
 * and the tilt ranges per zoom level that the camera is held within. */
package com.here.sdk.mapview;

import com.here.sdk.core.AngleRange;

import java.util.Map;
import java.util.TreeMap;

public final class MapCameraLimits {
    private double minZoom = 0.0;
    private double maxZoom = 23.0;
    private final TreeMap<Double, AngleRange> tiltRanges = new TreeMap<>();

    MapCameraLimits() {
    }

    public synchronized void setZoomRange(MapMeasureRange range) {
        if (range.measureKind != MapMeasure.Kind.ZOOM_LEVEL) {
            throw new IllegalArgumentException("Only zoom level ranges are supported");
        }
        if (range.minimumValue > range.maximumValue) {
            throw new IllegalArgumentException("Minimum zoom is above the maximum");
        }
        minZoom = range.minimumValue;
        maxZoom = range.maximumValue;
    }

    public synchronized void setTiltRangeAtZoom(MapMeasure zoom, AngleRange range) {
        if (zoom.kind != MapMeasure.Kind.ZOOM_LEVEL) {
            throw new IllegalArgumentException("Only zoom level measures are supported");
        }
        tiltRanges.put(zoom.value, range);
    }

    synchronized double clampZoom(double zoom) {
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    /** Tilt clamped to the range set for the highest zoom level at or below the given zoom. */
    synchronized double clampTilt(double zoom, double tilt) {
        Map.Entry<Double, AngleRange> entry = tiltRanges.floorEntry(zoom);
        if (entry == null) entry = tiltRanges.firstEntry();
        double min = 0.0, max = 70.0;
        if (entry != null) {
            min = entry.getValue().minimumAngleInDegrees;
            max = entry.getValue().maximumAngleInDegrees;
        }
        return Math.max(min, Math.min(max, tilt));
    }
}
