/* Stand-in for the HERE SDK's PlaceType (the real SDK is not served here). */
package com.here.sdk.search;

public enum PlaceType {
    POI,
    ADDRESS,
    AREA,
    STREET,
    INTERSECTION,
    UNKNOWN
}
