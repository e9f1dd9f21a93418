/* Stand-in for VisionCamera v4's Frame (VisionCamera is not served here): one camera frame over a
 * CameraX ImageProxy. Holders count references; when the count drops back to 0 the image is
 * closed. */
package com.mrousavy.camera.frameprocessors;

import android.media.Image;

import androidx.camera.core.ImageProxy;

public class Frame {
    private final ImageProxy imageProxy;
    private int refCount = 0;
    private boolean closed = false;

    public Frame(ImageProxy imageProxy) {
        this.imageProxy = imageProxy;
    }

    public ImageProxy getImageProxy() {
        return imageProxy;
    }

    public Image getImage() {
        synchronized (this) {
            if (closed) {
                throw new IllegalStateException("Frame is already closed");
            }
        }
        Image image = imageProxy.getImage();
        if (image == null) {
            throw new IllegalStateException("Frame has no image");
        }
        return image;
    }

    public synchronized boolean getIsValid() {
        return !closed;
    }

    public synchronized void incrementRefCount() {
        refCount++;
    }

    public synchronized void decrementRefCount() {
        refCount--;
        if (refCount <= 0 && !closed) {
            closed = true;
            imageProxy.close();
        }
    }
}
