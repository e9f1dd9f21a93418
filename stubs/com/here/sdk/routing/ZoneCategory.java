/* Stand-in for the HERE SDK's ZoneCategory (the real SDK is not served here): kinds of zones a route can be told to avoid. */
package com.here.sdk.routing;

public enum ZoneCategory {
    ENVIRONMENTAL, VIGNETTE, CONGESTION_PRICING
}
