/* Stand-in for the HERE SDK's LocalizedRoadNumber (the real SDK is not served here): a road number in
 * one locale, its route type and its optional direction. */
package com.here.sdk.routing;

import com.here.sdk.core.LocalizedText;
import com.here.sdk.core.RouteType;

public final class LocalizedRoadNumber {
    public LocalizedText localizedNumber;
    public RouteType routeType;
    public CardinalDirection direction;

    public LocalizedRoadNumber(LocalizedText localizedNumber, RouteType routeType, CardinalDirection direction) {
        this.localizedNumber = localizedNumber;
        this.routeType = routeType;
        this.direction = direction;
    }
}
