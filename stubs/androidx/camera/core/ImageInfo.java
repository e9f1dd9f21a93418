/* Stand-in for CameraX's ImageInfo (androidx.camera is not served here): metadata of a camera
 * image; only its rotation is read. */
package androidx.camera.core;

public interface ImageInfo {
    /** Clockwise degrees (0, 90, 180, 270) to turn the image to upright. */
    int getRotationDegrees();
}
