/* Stand-in for the HERE SDK's RoutingError (the real SDK is not served here): why a routing request failed (only .name is read by the callers). */
package com.here.sdk.routing;

public enum RoutingError {
    INVALID_PARAMETER, NO_ROUTE_FOUND, INTERNAL_ERROR, COULD_NOT_MATCH_ORIGIN, COULD_NOT_MATCH_DESTINATION
}
