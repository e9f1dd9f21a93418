/* Stand-in for the HERE SDK's MapCameraAnimation (the real SDK is not served here): a camera update
 * with its duration and easing. The stand-in camera applies the end state at once. */
package com.here.sdk.mapview;

import com.here.sdk.animation.Easing;
import com.here.time.Duration;

public final class MapCameraAnimation {
    final MapCameraUpdate update;
    final Duration duration;
    final Easing easing;

    MapCameraAnimation(MapCameraUpdate update, Duration duration, Easing easing) {
        this.update = update;
        this.duration = duration;
        this.easing = easing;
    }
}
