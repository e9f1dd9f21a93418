/* Stand-in for the HERE SDK's PickedPlace (the real SDK is not served here): a map place (POI)
 * found under a tap. */
package com.here.sdk.core;

public final class PickedPlace {
    public String name;
    public GeoCoordinates coordinates;

    public PickedPlace(String name, GeoCoordinates coordinates) {
        this.name = name;
        this.coordinates = coordinates;
    }
}
