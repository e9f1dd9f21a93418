/* Stand-in for the HERE SDK's route progress colours (the real SDK is not served here): the route line
 * ahead of and behind the vehicle, with their outlines. */
package com.here.sdk.navigation;

import com.here.sdk.core.Color;

public final class RouteProgressColors {
    public Color ahead;
    public Color behind;
    public Color outlineAhead;
    public Color outlineBehind;

    public RouteProgressColors(Color ahead, Color behind, Color outlineAhead, Color outlineBehind) {
        this.ahead = ahead;
        this.behind = behind;
        this.outlineAhead = outlineAhead;
        this.outlineBehind = outlineBehind;
    }
}
