/* Stand-in for the HERE SDK's TextQuery (the real SDK is not served here): a free text and the area
 * to search in. */
package com.here.sdk.search;

import com.here.sdk.core.GeoCircle;
import com.here.sdk.core.GeoCoordinates;

public final class TextQuery {
    /** The search area: results are kept inside the circle and ranked by distance from its centre. */
    public static final class Area {
        public GeoCoordinates centerCoordinates;
        public GeoCircle inCircle;

        public Area(GeoCircle inCircle) {
            this.inCircle = inCircle;
            this.centerCoordinates = inCircle.center;
        }
    }

    public String query;
    public Area area;

    public TextQuery(String query, Area area) {
        this.query = query;
        this.area = area;
    }
}
