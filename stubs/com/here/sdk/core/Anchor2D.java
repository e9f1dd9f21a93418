/* Stand-in for the HERE SDK's Anchor2D (the real SDK is not served here): a normalized point where
 * (0, 0) is top-left and (1, 1) is bottom-right. */
package com.here.sdk.core;

public final class Anchor2D {
    public double horizontal;
    public double vertical;

    public Anchor2D(double horizontal, double vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
