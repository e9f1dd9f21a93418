/* Stand-in for the HERE SDK's GeoOrientationUpdate (the real SDK is not served here): a camera
 * orientation change where a null bearing or tilt leaves that value as it is. */
package com.here.sdk.core;

public final class GeoOrientationUpdate {
    public Double bearing;
    public Double tilt;

    public GeoOrientationUpdate(Double bearing, Double tilt) {
        this.bearing = bearing;
        this.tilt = tilt;
    }
}
