/* Stand-in for the HERE SDK's LineCap (the real SDK is not served here): how polyline ends are
 * drawn. */
package com.here.sdk.mapview;

public enum LineCap {
    BUTT,
    SQUARE,
    ROUND
}
