/* Stand-in for the HERE SDK's MapCameraAnimationFactory (the real SDK is not served here): builds
 * camera animations. */
package com.here.sdk.mapview;

import com.here.sdk.animation.Easing;
import com.here.time.Duration;

public final class MapCameraAnimationFactory {
    private MapCameraAnimationFactory() {
    }

    public static MapCameraAnimation createAnimation(MapCameraUpdate update, Duration duration, Easing easing) {
        return new MapCameraAnimation(update, duration, easing);
    }
}
