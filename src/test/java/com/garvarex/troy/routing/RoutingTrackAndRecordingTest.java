/*
 * Drives the routing module through a scripted Host session: device fixes are recorded, GPX tracks
 * are replayed at once or held until a route is accepted, and the recording is exported as GPX and
 * parsed back into points. The second test works on HERELocationRecorder directly, feeding it
 * fixes through a StateFlow and checking that it stops recording once the Job in its coroutine
 * context is cancelled.
 */
package com.garvarex.troy.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.host.Host;
import com.garvarex.troy.routing.adapter.here.port.HERELocationRecorder;
import com.garvarex.troy.routing.domain.port.LocationProvider;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 5, jobs 3 and 4: a GPX track replayed at once or on the next route start, and a location
 * recording exported as GPX. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTrackAndRecordingTest {
    /**
     * Prefix of every module command; the Host's output lines echo it after "resolve ".
     */
    static final String M = "TroyCommercialRoutingReactModule.";

    /**
     * Builds a setSimulatedTrack command whose GPX has the given number of points, each 0.001° of
     * latitude north of the last and 10 s later. For example, track(48.2, 3, true) gives points at
     * 48.200, 48.201 and 48.202, stamped :00, :10 and :20.
     */
    static String track(double lat, int points, boolean startImmediately) {
        // The quotes are escaped twice because the GPX sits inside a JSON string, which sits
        // inside a Java string.
        StringBuilder gpx = new StringBuilder("<?xml version=\\\"1.0\\\"?><gpx version=\\\"1.1\\\" creator=\\\"t\\\"><trk><trkseg>");
        for (int i = 0; i < points; i++) {
            // Locale.ROOT keeps a decimal point in "%.3f" whatever the default locale is.
            gpx.append(String.format(Locale.ROOT, "<trkpt lat=\\\"%.3f\\\" lon=\\\"11.6\\\"><time>2024-01-01T10:00:%02dZ</time></trkpt>", lat + i / 1000.0, i * 10));
        }
        return M + "setSimulatedTrack({\"trackString\":\"" + gpx + "</trkseg></trk></gpx>\",\"speedFactor\":10,\"startImmediately\":" + startImmediately + "})";
    }

    @Test
    public void replaysTracksAndExportsTheRecording() throws Exception {
        Host host = new Host().boot();
        // At speed factor 10 the three-point track spans 20 s of track time, or about 2 s of
        // replay, so "!idle 3000" lets it finish before the recording stops.
        host.run(M + "initializeLibrary({\"keyId\":\"k\",\"keySecret\":\"s\"})", M + "startLocationRecording()",
                "!location 48.1 11.5 3 90 4", track(48.2, 3, true), "!idle 3000", M + "stopLocationRecording()");

        // a track not started at once waits at its first point for the next route start
        String pending = String.join("\n", host.run(track(48.3, 2, false), "!idle 1000",
                M + "calculateRoute({\"latitude\":48.31,\"longitude\":11.6},{\"type\":\"car\",\"specification\":{\"axleCount\":2,"
                        + "\"grossWeightKg\":1500,\"heightMeters\":1.5,\"widthMeters\":1.8,\"lengthMeters\":4.5},\"maxSpeedMetersPerSecond\":20,"
                        + "\"avoidFeatures\":[],\"avoidZoneCategories\":[],\"allowedRoutingRegions\":[\"EUROPE\"]})",
                M + "performUserAction({\"type\":\"acceptCurrentRoute\",\"simulate\":true,\"simulatorSpeedFactor\":5})", "!idle 1500"));
        // The route's first waypoint is the held track's first point, not the device's fix at
        // 48.1.
        assertTrue(pending.contains("\"waypoints\":[{\"latitude\":48.3,\"longitude\":11.6},"));
        // Replay starts only after the route is accepted and moves in 0.0005° steps, the same
        // spacing seen in the recorded first track.
        assertTrue(pending.contains("\"currentPosition\":{\"latitude\":48.3005,\"longitude\":11.6}"));
        assertTrue(pending.contains("\"currentPosition\":{\"latitude\":48.301,\"longitude\":11.6}"));
        // The track ends at 48.301, short of the destination at 48.31, so no arrival event may
        // appear.
        assertFalse(pending.contains("\"type\":\"arrival\""));

        String export = host.run(M + "exportLocationRecording()").stream().filter(l -> l.startsWith("resolve")).findFirst().get();
        // Wrapping the resolved JSON string as {"v": ...} lets JSONObject parse and unescape it as
        // a plain GPX string.
        String gpx = new JSONObject("{\"v\":" + export.substring(("resolve " + M + "exportLocationRecording ").length()) + "}").getString("v");
        List<String> points = new ArrayList<>();
        // Captures each trkpt's lat and lon. distinct() in the assertion then drops repeated
        // points.
        for (Matcher m = Pattern.compile("<trkpt lat=\"([\\d.]+)\" lon=\"([\\d.]+)\"").matcher(gpx); m.find(); ) {
            points.add(m.group(1) + " " + m.group(2));
        }
        // the device's fix, then the first track driven at 111 m/s (a point each 500 ms); none after the stop
        assertEquals(List.of("48.1 11.5", "48.2 11.6", "48.2005 11.6", "48.201 11.6", "48.2015 11.6", "48.202 11.6"),
                points.stream().distinct().toList());
    }

    @Test
    public void recordingEndsWithItsOwner() {
        // The flow starts out null, before any fix arrives.
        MutableStateFlow<Location> fixes = StateFlowKt.MutableStateFlow(null);
        // A Job with no parent, used only to cancel the recorder's collection.
        Job owner = JobKt.Job(null);
        // Dispatchers.Unconfined runs collection inline, so each setValue is recorded before the
        // next line runs.
        HERELocationRecorder recorder = new HERELocationRecorder(new LocationProvider() {
            public StateFlow<Location> getLocations() { return fixes; }
            public void startListeningForLocations() { }
        }, Dispatchers.getUnconfined().plus(owner));
        recorder.start();
        fixes.setValue(movingAt(48.1));
        owner.cancel((CancellationException) null);
        // This fix arrives after the owner was cancelled, so it must be missing from the export.
        fixes.setValue(movingAt(48.2));
        String gpx = recorder.exportGPXDocument();
        assertTrue(gpx, gpx.contains("lat=\"48.1\"") && !gpx.contains("lat=\"48.2\""));
    }

    private static Location movingAt(double lat) {
        Location fix = new Location(new GeoCoordinates(lat, 11.5));
        // Each fix carries a nonzero speed of 3 m/s at longitude 11.5.
        fix.speedInMetersPerSecond = 3.0;
        return fix;
    }
}
