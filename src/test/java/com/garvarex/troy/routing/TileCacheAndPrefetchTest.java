/*
 * Runs a single Host script that initializes the routing module and gives it a location fix, then
 * clears the tile cache, turns on offline mode, sets and reads the prefetch corridor, prefetches
 * around the location and along the route, stops, and reads the usage report. Offline mode is
 * checked on the SDK engine's shared instance rather than through a resolve.
 */
package com.garvarex.troy.routing;

import static org.junit.Assert.assertTrue;

import com.facebook.react.host.Host;
import com.here.sdk.core.engine.SDKNativeEngine;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: tile cache, offline mode and prefetching reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class TileCacheAndPrefetchTest {
    private static final String ROUTING = "TroyCommercialRoutingReactModule.";

    @Test
    public void clearsGoesOfflineAndPrefetches() {
        // The fix and idle come before the prefetch, so the module has a current location to
        // prefetch around.
        List<String> out = new Host().boot().run(
                ROUTING + "initializeLibrary({\"keyId\":\"k\",\"keySecret\":\"s\"})",
                ROUTING + "startListeningForLocations()", "!location 44.9557 -93.1667", "!idle 200",
                ROUTING + "clearTileCache()",
                ROUTING + "setOfflineMode(true)",
                ROUTING + "setPrefetchCorridorLengthMeters(8000)",
                ROUTING + "getPrefetchCorridorLengthMeters()",
                ROUTING + "prefetchAroundCurrentLocationWithRadius(2000)",
                ROUTING + "prefetchAroundCurrentRouteOnIntervals()",
                ROUTING + "stopPrefetchAroundRoute()",
                ROUTING + "getUsageReport()");
        assertTrue(out.contains("resolve " + ROUTING + "clearTileCache null"));
        assertTrue(SDKNativeEngine.getSharedInstance().isOfflineMode());
        assertTrue(out.contains("resolve " + ROUTING + "getPrefetchCorridorLengthMeters 8000"));
        assertTrue(out.contains("resolve " + ROUTING + "stopPrefetchAroundRoute null"));
        // orElseThrow fails the test if the report never resolved.
        String report = out.stream().filter(l -> l.startsWith("resolve " + ROUTING + "getUsageReport")).findFirst().orElseThrow();
        // The report names the engine's prefetch methods, not the module's, and the first entry
        // must match exactly.
        assertTrue(report, report.contains("{\"r\":0,\"c\":1,\"s\":0,\"m\":\"prefetchAroundLocationWithRadius\"}")
                && report.contains("\"m\":\"prefetchAroundRouteOnIntervals\""));
    }
}
