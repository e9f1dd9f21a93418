/* Stand-in for the HERE SDK's PinchRotateListener (the real SDK is not served here): told while
 * the map is pinched or rotated with two fingers. */
package com.here.sdk.gestures;

import com.here.sdk.core.Point2D;

public interface PinchRotateListener {
    void onPinchRotate(GestureState state, Point2D pinchOrigin, Point2D rotationOrigin, double twoFingerDistance,
                       double rotationInDegrees);
}
