/* Stand-in for the HERE SDK's AddressQuery (the real SDK is not served here): an address text and
 * the point results are ranked by distance from. */
package com.here.sdk.search;

import com.here.sdk.core.GeoCoordinates;

public final class AddressQuery {
    public String query;
    public GeoCoordinates areaCenter;

    public AddressQuery(String query, GeoCoordinates areaCenter) {
        this.query = query;
        this.areaCenter = areaCenter;
    }
}
