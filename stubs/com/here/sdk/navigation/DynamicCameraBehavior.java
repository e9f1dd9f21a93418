/* Stand-in for the HERE SDK's DynamicCameraBehavior (the real SDK is not served here): a camera
 * behaviour that only holds its principal point (nothing is drawn). */
package com.here.sdk.navigation;

import com.here.sdk.core.Anchor2D;

public final class DynamicCameraBehavior implements CameraBehavior {
    private Anchor2D normalizedPrincipalPoint = new Anchor2D(0.5, 0.5);

    @Override
    public Anchor2D getNormalizedPrincipalPoint() {
        return normalizedPrincipalPoint;
    }

    @Override
    public void setNormalizedPrincipalPoint(Anchor2D normalizedPrincipalPoint) {
        this.normalizedPrincipalPoint = normalizedPrincipalPoint;
    }
}
