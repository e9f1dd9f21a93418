/*
 * Checks the routing module's life cycle through host commands. Calls made before
 * initializeLibrary are rejected. Consent and five known configuration types resolve, and an
 * unknown type is rejected. Once listening starts, a location fix appears in the position state. A
 * truck route with three choices then yields three success events, a proposal tagged fastest and a
 * usage report that counts engine calls per feature. A second test round-trips map locations and
 * listening states through their bridge converters with optional fields left null.
 */
package com.garvarex.troy.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.host.Host;
import com.garvarex.troy.routing.adapter.nativebridge.converter.MapLocationConverter;
import com.garvarex.troy.routing.adapter.nativebridge.converter.PositionListeningStateConverter;
import com.garvarex.troy.routing.domain.model.GPSCoordinate;
import com.garvarex.troy.routing.domain.model.LocationType;
import com.garvarex.troy.routing.domain.model.MapLocation;
import com.garvarex.troy.routing.domain.model.PositionListeningState;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 5, job 1: the library's state, consent, configuration, location listening and usage report. */
@RunWith(RobolectricTestRunner.class)
public class RoutingLibraryTest {
    static final String M = "TroyCommercialRoutingReactModule.";

    @Test
    public void initializesConfiguresListensAndCountsWhatTheEngineDid() throws Exception {
        Host host = new Host().boot();
        // Order matters: getUsageReport and getEncodedPolyline come before initializeLibrary, and
        // the second getUsageReport runs before any route, so it has nothing to count.
        String out = String.join("\n", host.run(M + "getUsageReport()", M + "getEncodedPolyline()",
                M + "initializeLibrary({\"keyId\":\"k\",\"keySecret\":\"s\"})", M + "confirmConsent()",
                M + "updateConfiguration({\"type\":\"routerConfigChange\",\"failureRetryLimit\":2,\"trafficRefreshIntervalMinutes\":1})",
                M + "updateConfiguration({\"type\":\"languageChange\",\"language\":\"de-DE\"})",
                M + "updateConfiguration({\"type\":\"unitSystemChange\",\"unitSystem\":\"metric\"})",
                M + "updateConfiguration({\"type\":\"authChange\",\"csrfToken\":\"t\",\"cookie\":\"c\"})",
                M + "updateConfiguration({\"type\":\"allowsDevChange\",\"allowsDev\":true})",
                M + "updateConfiguration({\"type\":\"themeChange\"})", M + "getUsageReport()",
                M + "startListeningForLocations()", "!location 48.1 11.5 3 90 4"));
        // Before initialization both calls reject with a library state showing init:false.
        assertTrue(out.contains("reject " + M + "getUsageReport EUNSPECIFIED Library state, init:false"));
        assertTrue(out.contains("reject " + M + "getEncodedPolyline EUNSPECIFIED Library state, init:false"));
        assertTrue(out.contains("resolve " + M + "initializeLibrary true"));
        assertTrue(out.contains("event RoutingStateUpdate {\"libraryInitializationState\":{\"type\":\"initialized\"}"));
        assertTrue(out.contains("resolve " + M + "confirmConsent true"));
        assertTrue(out.contains("\"userTrackingConsent\":\"granted\""));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences. The five are routerConfig, language, unitSystem, auth and
        // allowsDev; themeChange is rejected.
        assertEquals(5, out.split("resolve " + M + "updateConfiguration null", -1).length - 1);
        assertTrue(out.contains("reject " + M + "updateConfiguration EUNSPECIFIED Unknown configuration update type themeChange"));
        assertTrue(out.contains("resolve " + M + "getUsageReport null")); // nothing done yet
        assertTrue(out.contains("\"positionListeningState\":{\"location\":{\"latitude\":48.1,\"longitude\":11.5},\"type\":\"listening\"}"));

        // three route choices from the device's location: fastest and one alternative, and shortest
        List<String> route = host.run(M + "calculateRoute({\"latitude\":48.11,\"longitude\":11.52},{\"type\":\"truck\","
                + "\"specification\":{\"axleCount\":3,\"grossWeightKg\":18000,\"heightMeters\":3.8,\"widthMeters\":2.5,\"lengthMeters\":12,"
                + "\"weightPerAxleGroupKg\":9000},\"maxSpeedMetersPerSecond\":25,\"avoidFeatures\":[\"TOLL\"],\"avoidZoneCategories\":[],"
                + "\"tunnelCategory\":\"B\",\"hazardousMaterials\":[\"GAS\"],\"allowedRoutingRegions\":[\"EUROPE\"],\"maxRouteChoices\":3})",
                M + "getUsageReport()");
        // One routeCalculationSuccess event is expected per route choice, matching maxRouteChoices
        // 3, each carrying the truck configuration.
        assertEquals(3, route.stream().filter(l -> l.contains("\"type\":\"routeCalculationSuccess\"") && l.contains("\"type\":\"truck\"")).count());
        // The first displayingProposedRoute state lists all three routes, and its selected route
        // carries only the "fastest" tag.
        JSONObject proposal = new JSONObject(route.stream().filter(l -> l.contains("displayingProposedRoute")).findFirst().get()
                .substring("event RoutingStateUpdate ".length())).getJSONObject("navigationState");
        assertEquals(3, proposal.getJSONArray("proposedRoutesInfo").length());
        assertEquals("[\"fastest\"]", proposal.getJSONObject("proposedRouteInfo").getJSONArray("tags").toString());
        // The usage report is the reply to the final command, so it is the last output line; "c"
        // holds a count and "u" a list of features.
        JSONObject report = new JSONObject(route.get(route.size() - 1).substring(("resolve " + M + "getUsageReport ").length()));
        assertEquals(3, report.getInt("c"));
        JSONArray features = report.getJSONArray("u");
        assertEquals("ROUTING 2 calculateRoute, TRAFFIC 1 calculateTrafficOnRoute", feature(features, 0) + ", " + feature(features, 1));
    }

    @Test
    public void bridgeMapsWithoutTheirOptionalKeysReadBack() {
        // Optional fields are null so the round trip must leave their keys out and read them back
        // as null. assertEquals relies on the models' equals.
        MapLocation place = new MapLocation("Depot", new GPSCoordinate(48.1, 11.5, null), null, LocationType.POI, null);
        MapLocationConverter places = new MapLocationConverter();
        assertEquals(place, places.convertInbound(places.convertOutbound(place)));
        PositionListeningState listening = new PositionListeningState.Listening(null);
        PositionListeningStateConverter states = new PositionListeningStateConverter();
        assertEquals(listening, states.convertInbound(states.convertOutbound(listening)));
    }

    /**
     * Formats feature i as its "f" name followed by the count "c" and method "m" of its first "n"
     * entry, as in "ROUTING 2 calculateRoute".
     */
    private static String feature(JSONArray features, int i) throws Exception {
        JSONObject f = features.getJSONObject(i), n = f.getJSONArray("n").getJSONObject(0);
        return f.getString("f") + " " + n.getInt("c") + " " + n.getString("m");
    }
}
