/* Stand-in for the HERE SDK's MapImage (the real SDK is not served here): encoded image bytes
 * with their format and the size to draw them at. */
package com.here.sdk.mapview;

public final class MapImage {
    public final byte[] imageData;
    public final ImageFormat imageFormat;
    public final long width;
    public final long height;

    public MapImage(byte[] imageData, ImageFormat imageFormat, long width, long height) {
        this.imageData = imageData;
        this.imageFormat = imageFormat;
        this.width = width;
        this.height = height;
    }
}
