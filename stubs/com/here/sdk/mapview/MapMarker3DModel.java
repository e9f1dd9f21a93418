/* Stand-in for the HERE SDK's MapMarker3DModel (the real SDK is not served here): the paths of a
 * 3D model and its texture. */
package com.here.sdk.mapview;

public final class MapMarker3DModel {
    public final String geometryFilePath;
    public final String textureFilePath;

    public MapMarker3DModel(String geometryFilePath, String textureFilePath) {
        this.geometryFilePath = geometryFilePath;
        this.textureFilePath = textureFilePath;
    }
}
