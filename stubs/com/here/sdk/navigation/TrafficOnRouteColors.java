/* Stand-in for the HERE SDK's TrafficOnRouteColors (the real SDK is not served here): the colours of
 * moderate traffic, heavy traffic and blocked road on the rendered route. */
package com.here.sdk.navigation;

import com.here.sdk.core.Color;

public final class TrafficOnRouteColors {
    public Color moderate;
    public Color high;
    public Color blocking;

    public TrafficOnRouteColors(Color moderate, Color high, Color blocking) {
        this.moderate = moderate;
        this.high = high;
        this.blocking = blocking;
    }
}
