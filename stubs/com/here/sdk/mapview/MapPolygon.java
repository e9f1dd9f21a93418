/* Stand-in for the HERE SDK's MapPolygon (the real SDK is not served here): a filled polygon map
 * item; it holds its settings, nothing is drawn. */
package com.here.sdk.mapview;

import com.here.sdk.core.Color;
import com.here.sdk.core.GeoPolygon;
import com.here.sdk.core.Metadata;

import java.util.ArrayList;
import java.util.List;

public final class MapPolygon {
    private GeoPolygon geometry;
    private Color fillColor;
    private Color outlineColor;
    private double outlineWidthInPixels;
    private int drawOrder;
    private List<MapMeasureRange> visibilityRanges = new ArrayList<>();
    private Metadata metadata;

    public MapPolygon(GeoPolygon geometry, Color fillColor, Color outlineColor, double outlineWidthInPixels) {
        this.geometry = geometry;
        this.fillColor = fillColor;
        this.outlineColor = outlineColor;
        this.outlineWidthInPixels = outlineWidthInPixels;
    }

    public GeoPolygon getGeometry() {
        return geometry;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public double getOutlineWidthInPixels() {
        return outlineWidthInPixels;
    }

    public int getDrawOrder() {
        return drawOrder;
    }

    public void setDrawOrder(int drawOrder) {
        this.drawOrder = drawOrder;
    }

    public List<MapMeasureRange> getVisibilityRanges() {
        return visibilityRanges;
    }

    public void setVisibilityRanges(List<MapMeasureRange> visibilityRanges) {
        this.visibilityRanges = new ArrayList<>(visibilityRanges);
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }
}
