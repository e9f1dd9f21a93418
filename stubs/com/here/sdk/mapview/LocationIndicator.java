/* Stand-in for the HERE SDK's LocationIndicator (the real SDK is not served here): the current
 * position marker of a map view; it keeps its style, models, halo colours and last location, and
 * whether it is enabled on a view. Nothing is drawn; enabling it on a view reads its models'
 * files (MapMarker3DModel.load). */
package com.here.sdk.mapview;

import com.here.sdk.core.Color;
import com.here.sdk.core.Location;

import java.util.EnumMap;
import java.util.Map;

public final class LocationIndicator {
    public enum IndicatorStyle {
        PEDESTRIAN,
        NAVIGATION
    }

    public enum MarkerType {
        PEDESTRIAN,
        NAVIGATION
    }

    private final Map<MarkerType, MapMarker3DModel> models = new EnumMap<>(MarkerType.class);
    private final Map<MarkerType, Double> modelScales = new EnumMap<>(MarkerType.class);
    private final Map<IndicatorStyle, Color> haloColors = new EnumMap<>(IndicatorStyle.class);
    private IndicatorStyle locationIndicatorStyle = IndicatorStyle.PEDESTRIAN;
    private boolean accuracyVisualized;
    private Location lastKnownLocation;
    private MapView enabledOn;

    public LocationIndicator() {
    }

    public synchronized void setMarker3dModel(MapMarker3DModel model, double scale, MarkerType type) {
        models.put(type, model);
        modelScales.put(type, scale);
    }

    public synchronized void setHaloColor(IndicatorStyle style, Color color) {
        haloColors.put(style, color);
    }

    public synchronized boolean isAccuracyVisualized() {
        return accuracyVisualized;
    }

    public synchronized void setAccuracyVisualized(boolean accuracyVisualized) {
        this.accuracyVisualized = accuracyVisualized;
    }

    public synchronized IndicatorStyle getLocationIndicatorStyle() {
        return locationIndicatorStyle;
    }

    public synchronized void setLocationIndicatorStyle(IndicatorStyle style) {
        this.locationIndicatorStyle = style;
    }

    public synchronized void updateLocation(Location location) {
        this.lastKnownLocation = location;
    }

    public synchronized void enable(MapView mapView) {
        for (MapMarker3DModel model : models.values()) model.load(mapView.getContext());
        this.enabledOn = mapView;
    }

    public synchronized void disable() {
        this.enabledOn = null;
    }
}
