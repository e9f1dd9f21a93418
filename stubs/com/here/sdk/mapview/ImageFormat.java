/* Stand-in for the HERE SDK's ImageFormat (the real SDK is not served here). */
package com.here.sdk.mapview;

public enum ImageFormat {
    PNG,
    SVG
}
