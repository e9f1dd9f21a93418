/* Stand-in for the HERE SDK's navigation camera behaviour (the real SDK is not served here): where on
 * the screen the followed position sits. */
package com.here.sdk.navigation;

import com.here.sdk.core.Anchor2D;

public interface CameraBehavior {
    Anchor2D getNormalizedPrincipalPoint();

    void setNormalizedPrincipalPoint(Anchor2D normalizedPrincipalPoint);
}
