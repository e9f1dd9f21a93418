/* Stand-in for ML Kit's InputImage (ML Kit is not served here): a camera image with the rotation
 * that turns it upright. uprightLuminance (the stand-in's own) is what the detector stand-ins read. */
package com.google.mlkit.vision.common;

import android.media.Image;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.nio.ByteBuffer;

public class InputImage {
    private final Image mediaImage;
    private final int rotationDegrees;

    private InputImage(Image mediaImage, int rotationDegrees) {
        this.mediaImage = mediaImage;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        if (image == null) {
            throw new NullPointerException("Please provide a valid image");
        }
        if (rotationDegrees != 0 && rotationDegrees != 90 && rotationDegrees != 180 && rotationDegrees != 270) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        }
        return new InputImage(image, rotationDegrees);
    }

    public Image getMediaImage() {
        return mediaImage;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public int getWidth() {
        return mediaImage.getWidth();
    }

    public int getHeight() {
        return mediaImage.getHeight();
    }

    /** The image's luminance (its Y plane) turned clockwise by rotationDegrees, so upright, as an
     * 8-bit gray picture. */
    public BufferedImage uprightLuminance() {
        Image.Plane plane = mediaImage.getPlanes()[0];
        ByteBuffer y = plane.getBuffer();
        int w = getWidth(), h = getHeight(), rowStride = plane.getRowStride(), pixelStride = plane.getPixelStride();
        boolean turned = rotationDegrees % 180 != 0;
        BufferedImage gray = new BufferedImage(turned ? h : w, turned ? w : h, BufferedImage.TYPE_BYTE_GRAY);
        byte[] out = ((DataBufferByte) gray.getRaster().getDataBuffer()).getData();
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int at;
                switch (rotationDegrees) {
                    case 90: at = col * h + (h - 1 - row); break;
                    case 180: at = (h - 1 - row) * w + (w - 1 - col); break;
                    case 270: at = (w - 1 - col) * h + row; break;
                    default: at = row * w + col;
                }
                out[at] = y.get(y.position() + row * rowStride + col * pixelStride);
            }
        }
        return gray;
    }
}
