/* Stand-in for the HERE SDK's RouteOptions (the real SDK is not served here): settings shared by all
 * vehicle types; the options objects hold one and callers change it in place. */
package com.here.sdk.routing;

public final class RouteOptions {
    public OptimizationMode optimizationMode = OptimizationMode.FASTEST;
    public int alternatives = 0;
    public Double speedCapInMetersPerSecond;
    public boolean enableRouteHandle;
    public boolean enableTolls;
}
