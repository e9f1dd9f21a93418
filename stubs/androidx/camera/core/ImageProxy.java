/* Stand-in for CameraX's ImageProxy (androidx.camera is not served here): a camera image with its
 * metadata, closed when done. */
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
