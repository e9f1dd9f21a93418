/* Stand-in for the HERE SDK's UnitSystem (the real SDK is not served here). */
package com.here.sdk.core;

public enum UnitSystem {
    METRIC,
    IMPERIAL_US,
    IMPERIAL_UK
}
