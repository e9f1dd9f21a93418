/* Stand-in for the HERE SDK's CalculateRouteCallback (the real SDK is not served here): receives either
 * an error or the calculated routes. */
package com.here.sdk.routing;

import java.util.List;

public interface CalculateRouteCallback {
    void onRouteCalculated(RoutingError routingError, List<Route> routes);
}
