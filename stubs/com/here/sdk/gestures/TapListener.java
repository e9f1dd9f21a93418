/* Stand-in for the HERE SDK's TapListener (the real SDK is not served here): told of a single tap
 * on the map at a screen point in pixels. */
package com.here.sdk.gestures;

import com.here.sdk.core.Point2D;

public interface TapListener {
    void onTap(Point2D origin);
}
