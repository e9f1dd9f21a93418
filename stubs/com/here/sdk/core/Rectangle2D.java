/* Stand-in for the HERE SDK's Rectangle2D (the real SDK is not served here): a screen rectangle
 * given by its top-left point and its size in pixels. */
package com.here.sdk.core;

public final class Rectangle2D {
    public Point2D topLeftPoint;
    public Size2D sizeInPixels;

    public Rectangle2D(Point2D topLeftPoint, Size2D sizeInPixels) {
        this.topLeftPoint = topLeftPoint;
        this.sizeInPixels = sizeInPixels;
    }
}
