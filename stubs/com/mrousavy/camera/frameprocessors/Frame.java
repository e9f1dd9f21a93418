/* Stand-in for VisionCamera v4's Frame (VisionCamera is not served here): one camera frame over a
 * CameraX ImageProxy. Holders count references; when the count drops back to 0 the image is
 * closed. fromImageFile makes one from a picture file, as the camera would have given it. */
package com.mrousavy.camera.frameprocessors;

import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Frame {
    private final ImageProxy imageProxy;
    private int refCount = 0;
    private boolean closed = false;

    public Frame(ImageProxy imageProxy) {
        this.imageProxy = imageProxy;
    }

    /** The stand-in's own: a frame as the camera would give it for the picture in a PNG or JPEG
     * file (YUV_420_888, rotation 0). */
    public static Frame fromImageFile(String path) throws IOException {
        BufferedImage picture = ImageIO.read(new File(path));
        if (picture == null) {
            throw new IOException("Not a picture ImageIO reads: " + path);
        }
        CameraImage image = new CameraImage(picture);
        return new Frame(new ImageProxy() {
            @Override public Image getImage() { return image; }
            @Override public ImageInfo getImageInfo() { return () -> 0; }
            @Override public void close() { image.close(); }
        });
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
