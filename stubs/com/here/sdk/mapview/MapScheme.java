/* Stand-in for the HERE SDK's MapScheme (the real SDK is not served here): built-in map styles. */
package com.here.sdk.mapview;

public enum MapScheme {
    NORMAL_DAY,
    NORMAL_NIGHT,
    HYBRID_DAY,
    HYBRID_NIGHT
}
