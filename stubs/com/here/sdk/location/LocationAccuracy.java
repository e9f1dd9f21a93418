/* Stand-in for the HERE SDK's LocationAccuracy (the real SDK is not served here): the positioning
 * accuracy a LocationEngine is started with. */
package com.here.sdk.location;

public enum LocationAccuracy {
    BEST_AVAILABLE,
    NAVIGATION,
    SUB_METER_NAVIGATION,
    TENS_OF_METERS,
    HUNDREDS_OF_METERS,
    KILOMETERS
}
