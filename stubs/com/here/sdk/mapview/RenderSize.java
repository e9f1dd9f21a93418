/* Stand-in for the HERE SDK's RenderSize (the real SDK is not served here): a size with its unit. */
package com.here.sdk.mapview;

public final class RenderSize {
    public enum Unit {
        PIXELS,
        DENSITY_INDEPENDENT_PIXELS,
        METERS
    }

    public Unit unit;
    public double size;

    public RenderSize(Unit unit, double size) {
        this.unit = unit;
        this.size = size;
    }
}
