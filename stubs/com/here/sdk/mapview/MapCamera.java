/* Stand-in for the HERE SDK's MapCamera (the real SDK is not served here): keeps the camera target,
 * orientation, zoom and principal point, applies updates and animations at once (their end state),
 * holds them within the limits and tells the listeners after every change. */
package com.here.sdk.mapview;

import com.here.sdk.core.Anchor2D;
import com.here.sdk.core.GeoBox;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.GeoOrientation;
import com.here.sdk.core.GeoOrientationUpdate;
import com.here.sdk.core.Point2D;
import com.here.sdk.core.Rectangle2D;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapCamera {
    /** Camera state reported to listeners. */
    public static final class State {
        public GeoCoordinates targetCoordinates;
        public GeoOrientation orientationAtTarget;
        public double zoomLevel;
        public double distanceToTargetInMeters;

        public State(GeoCoordinates targetCoordinates, GeoOrientation orientationAtTarget, double zoomLevel,
                     double distanceToTargetInMeters) {
            this.targetCoordinates = targetCoordinates;
            this.orientationAtTarget = orientationAtTarget;
            this.zoomLevel = zoomLevel;
            this.distanceToTargetInMeters = distanceToTargetInMeters;
        }
    }

    /** Viewport assumed for fitting while the view has no size yet. */
    private static final double DEFAULT_VIEWPORT_PIXELS = 1024.0;

    private final MapView mapView;
    private final MapCameraLimits limits = new MapCameraLimits();
    private final List<MapCameraListener> listeners = new CopyOnWriteArrayList<>();

    private double targetLatitude;
    private double targetLongitude;
    private double bearing;
    private double tilt;
    private double zoom = 2.0;
    private Anchor2D principalPoint = new Anchor2D(0.5, 0.5);

    MapCamera(MapView mapView) {
        this.mapView = mapView;
    }

    public MapCameraLimits getLimits() {
        return limits;
    }

    public void addListener(MapCameraListener listener) {
        listeners.add(listener);
    }

    public void lookAt(GeoCoordinates target, GeoOrientationUpdate orientation, MapMeasure measure) {
        synchronized (this) {
            applyTarget(target.latitude, target.longitude);
            applyOrientation(orientation);
            applyMeasure(measure);
            clamp();
        }
        notifyListeners();
    }

    /** Applies the animation's end state at once; nothing is drawn, so there is nothing to tween. */
    public void startAnimation(MapCameraAnimation animation) {
        apply(animation.update);
    }

    /** Animations finish as soon as they start, so there is never one to cancel. */
    public void cancelAnimations() {
    }

    /**
     * The reported distance is not measured from a camera position: it is the ground height the
     * viewport spans, meters per pixel at the target latitude times the view height. For example,
     * at 10 m per pixel and a height of 1000 px it is 10,000 m.
     */
    public synchronized State getState() {
        return new State(new GeoCoordinates(targetLatitude, targetLongitude), new GeoOrientation(bearing, tilt),
                zoom, WebMercator.metersPerPixel(targetLatitude, zoom) * viewportHeight());
    }

    /** The area the (flat, north-up) viewport shows; null while the view has no size. */
    public synchronized GeoBox getBoundingBox() {
        double w = mapView.getWidth();
        double h = mapView.getHeight();
        if (w <= 0 || h <= 0) return null;
        double size = WebMercator.worldSize(zoom);
        double tx = WebMercator.x(targetLongitude) * size;
        double ty = WebMercator.y(targetLatitude) * size;
        double left = tx - principalPoint.horizontal * w;
        double top = ty - principalPoint.vertical * h;
        GeoCoordinates northWest = WebMercator.unproject(left, top, zoom);
        GeoCoordinates southEast = WebMercator.unproject(left + w, top + h, zoom);
        return new GeoBox(new GeoCoordinates(southEast.latitude, northWest.longitude),
                new GeoCoordinates(northWest.latitude, southEast.longitude));
    }

    /** Screen position (pixels) of the coordinates under the current flat, north-up camera. */
    synchronized Point2D geoToViewCoordinates(GeoCoordinates coordinates) {
        double size = WebMercator.worldSize(zoom);
        double dx = (WebMercator.x(coordinates.longitude) - WebMercator.x(targetLongitude)) * size;
        double dy = (WebMercator.y(coordinates.latitude) - WebMercator.y(targetLatitude)) * size;
        return new Point2D(principalPoint.horizontal * viewportWidth() + dx,
                principalPoint.vertical * viewportHeight() + dy);
    }

    /** Coordinates under a screen position (pixels) under the current flat, north-up camera. */
    synchronized GeoCoordinates viewToGeoCoordinates(Point2D point) {
        double size = WebMercator.worldSize(zoom);
        double tx = WebMercator.x(targetLongitude) * size;
        double ty = WebMercator.y(targetLatitude) * size;
        return WebMercator.unproject(tx + point.x - principalPoint.horizontal * viewportWidth(),
                ty + point.y - principalPoint.vertical * viewportHeight(), zoom);
    }

    void apply(MapCameraUpdate update) {
        synchronized (this) {
            if (update.principalPoint != null) {
                principalPoint = update.principalPoint;
            }
            if (update.target != null) {
                applyTarget(update.target.latitude, update.target.longitude);
            }
            applyOrientation(update.orientation);
            if (update.area != null) {
                fit(update);
            } else {
                applyMeasure(update.measure);
            }
            clamp();
        }
        notifyListeners();
    }

    private void fit(MapCameraUpdate update) {
        GeoBox box = update.area;
        Rectangle2D padding = update.padding;
        double rectX = 0, rectY = 0, rectW = viewportWidth(), rectH = viewportHeight();
        if (padding != null && padding.sizeInPixels.width > 0 && padding.sizeInPixels.height > 0) {
            rectX = padding.topLeftPoint.x;
            rectY = padding.topLeftPoint.y;
            rectW = padding.sizeInPixels.width;
            rectH = padding.sizeInPixels.height;
        }
        double west = WebMercator.x(box.southWestCorner.longitude);
        double east = WebMercator.x(box.northEastCorner.longitude);
        if (east < west) east += 1.0; // box crosses the antimeridian
        double north = WebMercator.y(box.northEastCorner.latitude);
        double south = WebMercator.y(box.southWestCorner.latitude);
        double dx = Math.max(east - west, 1e-12);
        double dy = Math.max(south - north, 1e-12);
        double fitted = Math.min(log2(rectW / (WebMercator.TILE_SIZE * dx)), log2(rectH / (WebMercator.TILE_SIZE * dy)));
        // the fit is held inside the range the two zoom measures span, whichever way round they come
        double a = update.minZoom != null ? toZoom(update.minZoom, targetLatitude) : Double.NEGATIVE_INFINITY;
        double b = update.maxZoom != null ? toZoom(update.maxZoom, targetLatitude) : Double.POSITIVE_INFINITY;
        fitted = Math.max(Math.min(a, b), Math.min(fitted, Math.max(a, b)));
        zoom = limits.clampZoom(fitted);
        if (update.target == null) {
            // Put the box centre at the centre of the padding rectangle.
            double size = WebMercator.worldSize(zoom);
            double cx = (west + east) / 2 * size;
            double cy = (north + south) / 2 * size;
            double tx = cx - (rectX + rectW / 2 - principalPoint.horizontal * viewportWidth());
            double ty = cy - (rectY + rectH / 2 - principalPoint.vertical * viewportHeight());
            GeoCoordinates t = WebMercator.unproject(tx, ty, zoom);
            applyTarget(t.latitude, t.longitude);
        }
    }

    private void applyTarget(double latitude, double longitude) {
        targetLatitude = Math.max(-90.0, Math.min(90.0, latitude));
        targetLongitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }

    private void applyOrientation(GeoOrientationUpdate orientation) {
        if (orientation == null) return;
        if (orientation.bearing != null) bearing = ((orientation.bearing % 360.0) + 360.0) % 360.0;
        if (orientation.tilt != null) tilt = orientation.tilt;
    }

    private void applyMeasure(MapMeasure measure) {
        if (measure != null) zoom = toZoom(measure, targetLatitude);
    }

    private void clamp() {
        zoom = limits.clampZoom(zoom);
        tilt = limits.clampTilt(zoom, tilt);
    }

    private double toZoom(MapMeasure measure, double latitude) {
        switch (measure.kind) {
            case DISTANCE_IN_METERS:
                // Here a distance measure counts as the ground span of the viewport height, so
                // 5,000 m on a 1000 px view means 5 m per pixel. In the HERE SDK it is the
                // distance from the camera to the target.
                return WebMercator.zoomForMetersPerPixel(latitude, Math.max(measure.value, 1e-3) / viewportHeight());
            case SCALE:
                return WebMercator.zoomForMetersPerPixel(latitude, Math.max(measure.value, 1e-9));
            case ZOOM_LEVEL:
            default:
                return measure.value;
        }
    }

    private double viewportWidth() {
        int w = mapView.getWidth();
        return w > 0 ? w : DEFAULT_VIEWPORT_PIXELS;
    }

    private double viewportHeight() {
        int h = mapView.getHeight();
        return h > 0 ? h : DEFAULT_VIEWPORT_PIXELS;
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private void notifyListeners() {
        State state = getState();
        for (MapCameraListener listener : listeners) {
            listener.onMapCameraUpdated(state);
        }
    }
}
