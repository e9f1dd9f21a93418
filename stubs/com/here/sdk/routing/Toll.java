/* Stand-in for the HERE SDK's Toll (the real SDK is not served here): a toll on a route section and
 * its fares. */
package com.here.sdk.routing;

import java.util.ArrayList;
import java.util.List;

public final class Toll {
    public List<TollFare> fares = new ArrayList<>();

    public Toll(List<TollFare> fares) {
        this.fares = fares;
    }
}
