/* Stand-in for the HERE SDK's RoadTexts (the real SDK is not served here): the names and numbers of the
 * road a maneuver is on or leads to. */
package com.here.sdk.routing;

import com.here.sdk.core.LocalizedTexts;

public final class RoadTexts {
    public LocalizedTexts names = new LocalizedTexts();
    public LocalizedRoadNumbers numbersWithDirection = new LocalizedRoadNumbers();
    public LocalizedRoadNumbers numbers = new LocalizedRoadNumbers();
}
