/* Stand-in for the HERE SDK's RoadShieldIconProperties (the real SDK is not served here): what a
 * road shield icon shows. */
package com.here.sdk.mapview;

import com.here.sdk.core.RouteType;

public final class RoadShieldIconProperties {
    public RouteType routeType;
    public String countryCode;
    public String stateCode;
    public String routeNumberName;
    public String shieldText;

    public RoadShieldIconProperties(RouteType routeType, String countryCode, String stateCode,
                                    String routeNumberName, String shieldText) {
        this.routeType = routeType;
        this.countryCode = countryCode;
        this.stateCode = stateCode;
        this.routeNumberName = routeNumberName;
        this.shieldText = shieldText;
    }
}
