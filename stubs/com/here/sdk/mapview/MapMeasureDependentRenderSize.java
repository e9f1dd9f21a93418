/* Stand-in for the HERE SDK's MapMeasureDependentRenderSize (the real SDK is not served here): a
 * line width or dash length; here always the same size at every zoom level. */
package com.here.sdk.mapview;

public final class MapMeasureDependentRenderSize {
    public RenderSize.Unit unit;
    public double size;

    public MapMeasureDependentRenderSize(RenderSize.Unit unit, double size) {
        this.unit = unit;
        this.size = size;
    }
}
