/* Stand-in for the HERE SDK's MapMarker (the real SDK is not served here): an image (and optional
 * text) pinned to coordinates; it holds its settings, nothing is drawn. */
package com.here.sdk.mapview;

import com.here.sdk.core.Anchor2D;
import com.here.sdk.core.Color;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.Metadata;

import java.util.ArrayList;
import java.util.List;

public final class MapMarker {
    public static final class TextStyle {
        public enum Placement {
            CENTER,
            TOP,
            TOP_RIGHT,
            RIGHT,
            BOTTOM_RIGHT,
            BOTTOM,
            BOTTOM_LEFT,
            LEFT,
            TOP_LEFT
        }

        public double textSize;
        public Color textColor;
        public double textOutlineSize;
        public Color textOutlineColor;
        public List<Placement> placements;

        public TextStyle(double textSize, Color textColor, double textOutlineSize, Color textOutlineColor,
                         List<Placement> placements) {
            this.textSize = textSize;
            this.textColor = textColor;
            this.textOutlineSize = textOutlineSize;
            this.textOutlineColor = textOutlineColor;
            this.placements = new ArrayList<>(placements);
        }
    }

    private GeoCoordinates coordinates;
    private MapImage image;
    private String text;
    private Anchor2D anchor = new Anchor2D(0.5, 0.5);
    private boolean overlapAllowed = true;
    private double opacity = 1.0;
    private int drawOrder;
    private List<MapMeasureRange> visibilityRanges = new ArrayList<>();
    private Metadata metadata;
    private TextStyle textStyle;

    public MapMarker(GeoCoordinates coordinates, MapImage image) {
        this.coordinates = coordinates;
        this.image = image;
    }

    public MapMarker(GeoCoordinates coordinates, MapImage image, String text) {
        this(coordinates, image);
        this.text = text;
    }

    public MapMarker(GeoCoordinates coordinates, MapImage image, Anchor2D anchor) {
        this(coordinates, image);
        this.anchor = anchor;
    }

    public GeoCoordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(GeoCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public MapImage getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public Anchor2D getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor2D anchor) {
        this.anchor = anchor;
    }

    public boolean isOverlapAllowed() {
        return overlapAllowed;
    }

    public void setOverlapAllowed(boolean overlapAllowed) {
        this.overlapAllowed = overlapAllowed;
    }

    public double getOpacity() {
        return opacity;
    }

    public void setOpacity(double opacity) {
        this.opacity = Math.max(0.0, Math.min(1.0, opacity));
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

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
    }
}
