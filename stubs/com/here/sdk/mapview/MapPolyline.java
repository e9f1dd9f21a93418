/* Stand-in for the HERE SDK's MapPolyline (the real SDK is not served here): a line map item drawn
 * solid or dashed; it holds its settings, nothing is drawn. */
package com.here.sdk.mapview;

import com.here.sdk.core.Color;
import com.here.sdk.core.GeoPolyline;
import com.here.sdk.core.Metadata;

import java.util.ArrayList;
import java.util.List;

public final class MapPolyline {
    /** How the line is drawn. */
    public abstract static class Representation {
        public final MapMeasureDependentRenderSize lineWidth;
        public final Color lineColor;

        Representation(MapMeasureDependentRenderSize lineWidth, Color lineColor) {
            this.lineWidth = lineWidth;
            this.lineColor = lineColor;
        }
    }

    public static final class SolidRepresentation extends Representation {
        public final LineCap capShape;

        public SolidRepresentation(MapMeasureDependentRenderSize lineWidth, Color lineColor, LineCap capShape) {
            super(lineWidth, lineColor);
            this.capShape = capShape;
        }
    }

    public static final class DashRepresentation extends Representation {
        public final MapMeasureDependentRenderSize dashLength;
        public final MapMeasureDependentRenderSize gapLength;

        public DashRepresentation(MapMeasureDependentRenderSize lineWidth, MapMeasureDependentRenderSize dashLength,
                                  MapMeasureDependentRenderSize gapLength, Color lineColor) {
            super(lineWidth, lineColor);
            this.dashLength = dashLength;
            this.gapLength = gapLength;
        }
    }

    private GeoPolyline geometry;
    private Representation representation;
    private int drawOrder;
    private List<MapMeasureRange> visibilityRanges = new ArrayList<>();
    private Metadata metadata;

    public MapPolyline(GeoPolyline geometry, Representation representation) {
        this.geometry = geometry;
        this.representation = representation;
    }

    public GeoPolyline getGeometry() {
        return geometry;
    }

    public Representation getRepresentation() {
        return representation;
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
