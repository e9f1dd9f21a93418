/* Stand-in for the HERE SDK's MapContentType (the real SDK is not served here): the kind of data a
 * custom layer draws. */
package com.here.sdk.mapview;

public enum MapContentType {
    RASTER_IMAGE,
    POINT,
    LINE,
    POLYGON
}
