/* Stand-in for the HERE SDK's GPXTrack (the real SDK is not served here): the locations of one recorded
 * or loaded track, in order. */
package com.here.sdk.navigation;

import com.here.sdk.core.Location;
import java.util.ArrayList;
import java.util.List;

public final class GPXTrack {
    public String name;
    public List<Location> locations = new ArrayList<>();

    public GPXTrack() {
    }

    public GPXTrack(List<Location> locations) {
        this.locations = locations;
    }
}
