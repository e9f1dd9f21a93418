/* Stand-in for the HERE SDK's LocationListener (the real SDK is not served here): receives
 * location updates. */
package com.here.sdk.core;

public interface LocationListener {
    void onLocationUpdated(Location location);
}
