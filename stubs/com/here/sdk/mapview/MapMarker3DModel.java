/* Stand-in for the HERE SDK's MapMarker3DModel (the real SDK is not served here): the paths of a
 * 3D model (Wavefront OBJ) and its texture (an image), each in the app's assets or absolute. They
 * are read when a view first needs them (load): the OBJ must have vertices and faces whose indices
 * name them, the texture must decode; a file that can't be read that way throws
 * IllegalStateException, so a missing or broken asset shows. */
package com.here.sdk.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MapMarker3DModel {
    public final String geometryFilePath;
    public final String textureFilePath;
    private boolean loaded;

    public MapMarker3DModel(String geometryFilePath, String textureFilePath) {
        this.geometryFilePath = geometryFilePath;
        this.textureFilePath = textureFilePath;
    }

    /** Reads both files, once. */
    synchronized void load(Context context) {
        if (loaded) return;
        int vertices = 0;
        int faces = 0;
        try (InputStream in = MapScene.open(context, geometryFilePath)) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] w = line.trim().split("\\s+");
                if (w[0].equals("v")) {
                    vertices++;
                } else if (w[0].equals("f")) {
                    if (w.length < 4) throw new IllegalStateException(geometryFilePath + ": a face needs 3 vertices: " + line);
                    for (int i = 1; i < w.length; i++) {
                        int index = Integer.parseInt(w[i].split("/")[0]);
                        if (index == 0 || Math.abs(index) > vertices) {
                            throw new IllegalStateException(geometryFilePath + ": no vertex " + index + ": " + line);
                        }
                    }
                    faces++;
                }
            }
        } catch (IOException | NumberFormatException e) {
            throw new IllegalStateException(geometryFilePath + ": " + e, e);
        }
        if (faces == 0) throw new IllegalStateException(geometryFilePath + ": no faces");
        try (InputStream in = MapScene.open(context, textureFilePath)) {
            Bitmap texture = BitmapFactory.decodeStream(in);
            if (texture == null || texture.getWidth() == 0) throw new IllegalStateException(textureFilePath + ": not an image");
        } catch (IOException e) {
            throw new IllegalStateException(textureFilePath + ": " + e, e);
        }
        loaded = true;
    }
}
