/* Stand-in for the HERE SDK's OptimizationMode (the real SDK is not served here): what a route calculation optimizes for. */
package com.here.sdk.routing;

public enum OptimizationMode {
    FASTEST, SHORTEST
}
