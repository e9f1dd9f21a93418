/* Stand-in for the HERE SDK's RouteRailwayCrossingType (the real SDK is not served here): how a railway crossing on the route is protected. */
package com.here.sdk.routing;

public enum RouteRailwayCrossingType {
    PROTECTED_WITH_BARRIER, UNPROTECTED_WITH_BARRIER, UNKNOWN
}
