/* Stand-in for the HERE SDK's VisualNavigatorColors (the real SDK is not served here): the palette the
 * navigator renders the route with (nothing is drawn, and traffic colours are not kept). */
package com.here.sdk.navigation;

import com.here.sdk.core.Color;
import com.here.sdk.routing.SectionTransportMode;
import java.util.EnumMap;
import java.util.Map;

public final class VisualNavigatorColors {
    private final Map<SectionTransportMode, RouteProgressColors> routeProgressColors = new EnumMap<>(SectionTransportMode.class);

    private VisualNavigatorColors() {
    }

    public static VisualNavigatorColors dayColors() {
        VisualNavigatorColors colors = new VisualNavigatorColors();
        for (SectionTransportMode mode : SectionTransportMode.values()) {
            colors.routeProgressColors.put(mode, new RouteProgressColors(
                    Color.valueOf(0.0f, 0.56f, 0.85f, 1.0f), Color.valueOf(0.6f, 0.6f, 0.6f, 1.0f),
                    Color.valueOf(0.0f, 0.35f, 0.6f, 1.0f), Color.valueOf(0.4f, 0.4f, 0.4f, 1.0f)));
        }
        return colors;
    }

    public RouteProgressColors getRouteProgressColors(SectionTransportMode mode) {
        RouteProgressColors colors = routeProgressColors.get(mode);
        return new RouteProgressColors(colors.ahead, colors.behind, colors.outlineAhead, colors.outlineBehind);
    }

    public void setRouteProgressColors(SectionTransportMode mode, RouteProgressColors colors) {
        routeProgressColors.put(mode, colors);
    }

    public void setTrafficOnRouteColors(TrafficOnRouteColors trafficOnRouteColors) {
    }
}
