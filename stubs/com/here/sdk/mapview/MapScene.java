/* Stand-in for the HERE SDK's MapScene (the real SDK is not served here): keeps the map items added
 * to a map view and the enabled map features; nothing is drawn. A scene file is read from the app's
 * assets (or from the file system when the path is absolute) and must hold a JSON object, else the
 * load reports SCENE_FILE_NOT_FOUND or INVALID_SCENE; built-in schemes always load. Loads report
 * back on the calling thread's looper (or the main looper), after the call returns. */
package com.here.sdk.mapview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapScene {
    public interface LoadSceneCallback {
        void onLoadScene(MapError error);
    }

    /** What a pick looks for; an empty list means everything. */
    public static final class MapPickFilter {
        public enum ContentType {
            MAP_ITEMS,
            MAP_CONTENT
        }

        public List<ContentType> filter;

        public MapPickFilter(List<ContentType> filter) {
            this.filter = new ArrayList<>(filter);
        }
    }

    private final List<MapMarker> markers = new ArrayList<>();
    private final List<MapPolygon> polygons = new ArrayList<>();
    private final List<MapPolyline> polylines = new ArrayList<>();
    private final Map<String, String> enabledFeatures = new LinkedHashMap<>();
    private final Context context;
    private Object scene;

    MapScene(Context context) {
        this.context = context;
    }

    public void loadScene(String sceneFile, LoadSceneCallback callback) {
        MapError error = null;
        try (InputStream in = open(context, sceneFile)) {
            new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            error = MapError.SCENE_FILE_NOT_FOUND;
        } catch (JSONException e) {
            error = MapError.INVALID_SCENE;
        }
        if (error == null) {
            load(sceneFile, callback);
        } else if (callback != null) {
            MapError failed = error;
            postOrRun(() -> callback.onLoadScene(failed));
        }
    }

    /** A file of the app: an absolute path on the file system, else a path in its assets. */
    static InputStream open(Context context, String path) throws IOException {
        return path.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path);
    }

    public void loadScene(MapScheme scheme, LoadSceneCallback callback) {
        load(scheme, callback);
    }

    private void load(Object newScene, LoadSceneCallback callback) {
        synchronized (this) {
            scene = newScene;
        }
        if (callback != null) {
            postOrRun(() -> callback.onLoadScene(null));
        }
    }

    static void postOrRun(Runnable task) {
        Looper looper = Looper.myLooper();
        if (looper == null) looper = Looper.getMainLooper();
        if (looper == null) {
            task.run();
        } else {
            new Handler(looper).post(task);
        }
    }

    public synchronized void enableFeatures(Map<String, String> features) {
        enabledFeatures.putAll(features);
    }

    public synchronized void disableFeatures(List<String> features) {
        for (String f : features) {
            enabledFeatures.remove(f);
        }
    }

    public synchronized void addMapMarker(MapMarker marker) {
        if (!markers.contains(marker)) markers.add(marker);
    }

    public synchronized void removeMapMarker(MapMarker marker) {
        markers.remove(marker);
    }

    public synchronized void addMapPolygon(MapPolygon polygon) {
        if (!polygons.contains(polygon)) polygons.add(polygon);
    }

    public synchronized void removeMapPolygon(MapPolygon polygon) {
        polygons.remove(polygon);
    }

    public synchronized void addMapPolyline(MapPolyline polyline) {
        if (!polylines.contains(polyline)) polylines.add(polyline);
    }

    public synchronized void removeMapPolyline(MapPolyline polyline) {
        polylines.remove(polyline);
    }

    synchronized List<MapMarker> markersSnapshot() {
        return new ArrayList<>(markers);
    }

    synchronized List<MapPolygon> polygonsSnapshot() {
        return new ArrayList<>(polygons);
    }
}
