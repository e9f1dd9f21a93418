/* Stand-in for the HERE SDK's MapView (the real SDK is not served here): an android View that owns
 * a scene, a camera and gestures, forwards its lifecycle to listeners and turns touch input into
 * tap, pan and pinch-rotate callbacks. Nothing is drawn. pick() reports the markers and polygons
 * under the rectangle (base-map places are never found). */
package com.here.sdk.mapview;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.LanguageCode;
import com.here.sdk.core.Point2D;
import com.here.sdk.core.PickedPlace;
import com.here.sdk.core.Rectangle2D;
import com.here.sdk.core.Size2D;
import com.here.sdk.gestures.GestureState;
import com.here.sdk.gestures.Gestures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends View implements MapViewBase {
    public interface MapPickCallback {
        void onPickMap(MapPickResult result);
    }

    private static final float TOUCH_SLOP_PIXELS = 10f;
    private static volatile LanguageCode primaryLanguage = LanguageCode.EN_US;

    private final MapScene mapScene;
    private final MapCamera camera = new MapCamera(this);
    private final Gestures gestures = new Gestures();
    private final MapContext mapContext = new MapContext();
    private final HereMap hereMap = new HereMap();
    private final List<MapViewLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private boolean destroyed;

    private float downX;
    private float downY;
    private boolean panning;

    public MapView(Context context) {
        super(context);
        mapScene = new MapScene(context);
    }

    public static void setPrimaryLanguage(LanguageCode languageCode) {
        primaryLanguage = languageCode;
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onResume() {
        for (MapViewLifecycleListener l : lifecycleListeners) l.onResume();
    }

    public void onPause() {
        for (MapViewLifecycleListener l : lifecycleListeners) l.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        destroyed = true;
        for (MapViewLifecycleListener l : lifecycleListeners) l.onDestroy();
    }

    public void addLifecycleListener(MapViewLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (MapViewLifecycleListener l : lifecycleListeners) l.onAttach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        for (MapViewLifecycleListener l : lifecycleListeners) l.onDetach(this);
        super.onDetachedFromWindow();
    }

    /** False once onDestroy has run. */
    public boolean isValid() {
        return !destroyed;
    }

    @Override
    public MapScene getMapScene() {
        return mapScene;
    }

    @Override
    public MapCamera getCamera() {
        return camera;
    }

    @Override
    public MapContext getMapContext() {
        return mapContext;
    }

    public HereMap getHereMap() {
        return hereMap;
    }

    public Gestures getGestures() {
        return gestures;
    }

    public Size2D getViewportSize() {
        return new Size2D(getWidth(), getHeight());
    }

    /** Reports the markers and polygons under the rectangle, topmost (highest draw order) first. */
    public void pick(MapScene.MapPickFilter filter, Rectangle2D area, MapPickCallback callback) {
        boolean items = filter == null || filter.filter.isEmpty()
                || filter.filter.contains(MapScene.MapPickFilter.ContentType.MAP_ITEMS);
        // Only markers and polygons are collected here, so polylines are never picked, while the
        // SDK's pick result also reports polylines.
        List<MapMarker> markers = new ArrayList<>();
        List<MapPolygon> polygons = new ArrayList<>();
        if (items) {
            double left = area.topLeftPoint.x;
            double top = area.topLeftPoint.y;
            double right = left + area.sizeInPixels.width;
            double bottom = top + area.sizeInPixels.height;
            for (MapMarker marker : mapScene.markersSnapshot()) {
                // A marker counts only when its coordinates fall inside the rectangle; its image
                // size and anchor play no part here, whereas the SDK picks a marker wherever its
                // drawn image is hit.
                Point2D p = camera.geoToViewCoordinates(marker.getCoordinates());
                if (p.x >= left && p.x <= right && p.y >= top && p.y <= bottom) markers.add(marker);
            }
            GeoCoordinates centre = camera.viewToGeoCoordinates(new Point2D((left + right) / 2, (top + bottom) / 2));
            for (MapPolygon polygon : mapScene.polygonsSnapshot()) {
                if (contains(polygon.getGeometry().vertices, centre)) {
                    boolean inHole = false;
                    for (List<GeoCoordinates> hole : polygon.getGeometry().innerBoundaries) {
                        if (contains(hole, centre)) inHole = true;
                    }
                    if (!inHole) polygons.add(polygon);
                }
            }
            markers.sort(Comparator.comparingInt(MapMarker::getDrawOrder).reversed());
            polygons.sort(Comparator.comparingInt(MapPolygon::getDrawOrder).reversed());
        }
        List<PickedPlace> places = Collections.emptyList();
        callback.onPickMap(new MapPickResult(new PickMapContentResult(places), new PickMapItemsResult(markers, polygons)));
    }

    /** Ray-casting point-in-polygon test in latitude/longitude. */
    private static boolean contains(List<GeoCoordinates> ring, GeoCoordinates p) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            GeoCoordinates a = ring.get(i);
            GeoCoordinates b = ring.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point2D point = new Point2D(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (gestures.getPinchRotateListener() != null) {
                        Point2D second = new Point2D(event.getX(1), event.getY(1));
                        double distance = Math.hypot(second.x - point.x, second.y - point.y);
                        double angle = Math.toDegrees(Math.atan2(second.y - point.y, second.x - point.x));
                        // Pinch-rotate is sent with UPDATE on every move that has two or more
                        // pointers; this stub never sends BEGIN or END for it, unlike the SDK.
                        gestures.getPinchRotateListener().onPinchRotate(GestureState.UPDATE, point, point, distance, angle);
                    }
                    return true;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!panning && Math.hypot(dx, dy) > TOUCH_SLOP_PIXELS) {
                    panning = true;
                    if (gestures.getPanListener() != null) {
                        // The velocity argument is always 0.0 in this stub, while the SDK passes
                        // the measured pan velocity.
                        gestures.getPanListener().onPan(GestureState.BEGIN, new Point2D(downX, downY), new Point2D(dx, dy), 0.0);
                    }
                } else if (panning && gestures.getPanListener() != null) {
                    gestures.getPanListener().onPan(GestureState.UPDATE, new Point2D(downX, downY), new Point2D(dx, dy), 0.0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    if (gestures.getPanListener() != null) {
                        gestures.getPanListener().onPan(GestureState.END, new Point2D(downX, downY),
                                new Point2D(event.getX() - downX, event.getY() - downY), 0.0);
                    }
                } else if (gestures.getTapListener() != null) {
                    gestures.getTapListener().onTap(point);
                    performClick();
                }
                panning = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (panning && gestures.getPanListener() != null) {
                    gestures.getPanListener().onPan(GestureState.CANCEL, new Point2D(downX, downY), new Point2D(0, 0), 0.0);
                }
                panning = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
