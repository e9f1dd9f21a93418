/* Stand-in for the android.media.Image a camera hands VisionCamera (there is no camera here): a
 * YUV_420_888 image made from a picture, as the camera would have seen it: Y is the picture's luma
 * (BT.601, transparency over white), U and V are 128 (no colour), each plane packed
 * (pixel stride 1). */
package com.mrousavy.camera.frameprocessors;

import android.graphics.ImageFormat;
import android.media.Image;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.Arrays;

class CameraImage extends Image {
    private final int width;
    private final int height;
    private final Plane[] planes;

    CameraImage(BufferedImage picture) {
        width = picture.getWidth();
        height = picture.getHeight();
        byte[] luma = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = picture.getRGB(x, y), a = argb >>> 24;
                double r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
                double over = 0.299 * r + 0.587 * g + 0.114 * b;
                luma[y * width + x] = (byte) Math.round((over * a + 255 * (255 - a)) / 255);
            }
        }
        int chromaWidth = (width + 1) / 2, chromaHeight = (height + 1) / 2;
        byte[] chroma = new byte[chromaWidth * chromaHeight];
        Arrays.fill(chroma, (byte) 128);
        planes = new Plane[] {plane(luma, width), plane(chroma, chromaWidth), plane(chroma.clone(), chromaWidth)};
        mIsImageValid = true;
    }

    private static Plane plane(byte[] data, int rowStride) {
        ByteBuffer buffer = ByteBuffer.wrap(data).asReadOnlyBuffer();
        return new Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return buffer.duplicate(); }
        };
    }

    @Override public int getFormat() { return ImageFormat.YUV_420_888; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public long getTimestamp() { return 0; }
    @Override public int getTransform() { return 0; }
    @Override public int getScalingMode() { return 0; }

    @Override
    public Plane[] getPlanes() {
        throwISEIfImageIsInvalid();
        return planes.clone();
    }

    @Override
    public void close() {
        mIsImageValid = false;
    }
}
