/* Stand-in for the HERE SDK's PanListener (the real SDK is not served here): told while the map is
 * dragged with one finger. */
package com.here.sdk.gestures;

import com.here.sdk.core.Point2D;

public interface PanListener {
    void onPan(GestureState state, Point2D origin, Point2D translation, double velocity);
}
