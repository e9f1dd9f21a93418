/* Stand-in for the HERE SDK's Place (the real SDK is not served here): one search result. */
package com.here.sdk.search;

import com.here.sdk.core.GeoCoordinates;

import java.util.ArrayList;
import java.util.List;

public final class Place {
    public String title;
    public PlaceType placeType;
    public GeoCoordinates geoCoordinates;
    public List<GeoCoordinates> accessPoints = new ArrayList<>();
    public Address address = new Address();
    /** Distance from the search centre, null when there was no centre. */
    public Integer distanceInMeters;

    public Place(String title, PlaceType placeType, GeoCoordinates geoCoordinates) {
        this.title = title;
        this.placeType = placeType;
        this.geoCoordinates = geoCoordinates;
    }

    @Override
    public String toString() {
        return "Place(" + title + ", " + placeType + ", " + geoCoordinates + ", " + distanceInMeters + " m)";
    }
}
