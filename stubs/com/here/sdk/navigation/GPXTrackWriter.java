/* Stand-in for the HERE SDK's GPXTrackWriter (the real SDK is not served here): appends every location it
 * is given to its track. */
package com.here.sdk.navigation;

import com.here.sdk.core.Location;
import com.here.sdk.core.LocationListener;

public final class GPXTrackWriter implements LocationListener {
    public final GPXTrack track = new GPXTrack();

    @Override
    public void onLocationUpdated(Location location) {
        if (location == null || location.coordinates == null) return;
        synchronized (track) {
            track.locations.add(location);
        }
    }
}
