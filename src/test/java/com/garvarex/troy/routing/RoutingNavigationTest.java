/*
 * Checks route calculation and the navigation state machine through host commands, starting from a
 * simulated location. A car route is compared with the great-circle distance and then declined. A
 * bus route is accepted and driven by the simulator while distances, the remaining-distance call
 * and the encoded polyline are checked. Pausing, declining a second route, resuming, arrival,
 * completion, no-route mode and cancellation each leave their state. distancesLeft extracts the
 * destination distances reported in each activeNavigation update. A second test checks two
 * converters directly.
 */
package com.garvarex.troy.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.host.Host;
import com.garvarex.troy.routing.adapter.here.converter.RoutingRegionConverter;
import com.garvarex.troy.routing.adapter.here.converter.TruckSpecificationConverter;
import com.garvarex.troy.routing.domain.model.GPSCoordinate;
import com.garvarex.troy.routing.domain.model.RoutingRegion;
import com.garvarex.troy.routing.domain.model.TruckSpecification;
import com.garvarex.troy.routing.domain.types.PolylineEncodingKt;
import com.here.sdk.core.CountryCode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 3's route test and issue 5, job 2: routes from the simulated location, then navigation
 * along a simulated drive to arrival, and each user action's state. */
@RunWith(RobolectricTestRunner.class)
public class RoutingNavigationTest {
    static final String M = "TroyCommercialRoutingReactModule.";
    /**
     * Destination used by every route and by the remaining-distance call; the asserted maneuver
     * and polyline end point are compared against it.
     */
    static final String TO = "{\"latitude\":52.53,\"longitude\":13.42}";
    static final String CAR = "{\"type\":\"car\",\"specification\":{\"axleCount\":2,\"grossWeightKg\":1500,\"heightMeters\":1.5,"
            + "\"widthMeters\":1.8,\"lengthMeters\":4.5},\"maxSpeedMetersPerSecond\":30,\"avoidFeatures\":[],\"avoidZoneCategories\":[],"
            + "\"allowedRoutingRegions\":[\"EUROPE\"]}";

    @Test
    public void routesFromTheSimulatedLocationAndNavigatesToArrival() throws Exception {
        Host host = new Host().boot();
        // setSimulatedLocation puts the origin at 52.52, 13.405, which is what the distances below
        // are measured from.
        List<String> car = host.run(M + "initializeLibrary({\"keyId\":\"k\",\"keySecret\":\"s\"})",
                M + "setSimulatedLocation({\"latitude\":52.52,\"longitude\":13.405})",
                M + "calculateRoute(" + TO + ",{\"type\":\"car\",\"specification\":{\"axleCount\":2,\"grossWeightKg\":1500,"
                        + "\"heightMeters\":1.5,\"widthMeters\":1.8,\"lengthMeters\":4.5},\"maxSpeedMetersPerSecond\":30,"
                        + "\"avoidFeatures\":[],\"avoidZoneCategories\":[],\"allowedRoutingRegions\":[\"EUROPE\"]})");
        JSONObject success = new JSONObject(car.stream().filter(l -> l.contains("routeCalculationSuccess")).findFirst().get()
                .substring("event RoutingEvent ".length())).getJSONObject("event");
        // Haversine with Earth radius 6371 km over 0.01 degrees of latitude and 0.015 of longitude
        // gives about 1506 m. The route length must lie within 1 percent of it, about 15 m.
        double greatCircle = 6371e3 * 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(Math.toRadians(0.01) / 2), 2)
                + Math.cos(Math.toRadians(52.52)) * Math.cos(Math.toRadians(52.53)) * Math.pow(Math.sin(Math.toRadians(0.015) / 2), 2)));
        assertEquals(greatCircle, success.getInt("totalDistanceMeters"), greatCircle / 100);
        assertEquals("car", success.getJSONObject("routeConfiguration").getString("type"));
        assertTrue(String.join("\n", car).contains("\"type\":\"displayingProposedRoute\""));
        // Declining the proposed route reports accepted false and returns to notNavigating.
        String declined = String.join("\n", host.run(M + "performUserAction({\"type\":\"declineCurrentRoute\"})"));
        assertTrue(declined.contains("\"accepted\":false") && declined.contains("\"navigationState\":{\"type\":\"notNavigating\"}"));

        String bus = String.join("\n", host.run(M + "calculateRoute(" + TO + ",{\"type\":\"bus\",\"specification\":{\"grossWeightKg\":12000,"
                        + "\"heightMeters\":3.2,\"widthMeters\":2.5,\"lengthMeters\":12},\"maxSpeedMetersPerSecond\":20,\"avoidFeatures\":[\"FERRY\"],"
                        + "\"avoidZoneCategories\":[],\"allowedRoutingRegions\":[\"EUROPE\"]})",
                M + "performUserAction({\"type\":\"acceptCurrentRoute\",\"simulate\":true,\"simulatorSpeedFactor\":20})", "!idle 700",
                M + "getRemainingDistanceToCoordinate(" + TO + ")", M + "getEncodedPolyline()", "!idle 100")); // encoded off the main thread
        // At simulator speed factor 20, the bus route of about 1.5 km is still reported as taking
        // 1 minute in total.
        assertTrue(bus.contains("\"totalTimeMin\":1,") && bus.contains("\"type\":\"bus\""));
        assertTrue(bus.contains("\"type\":\"startingNavigation\",\"maneuvers\":[{\"maneuverName\":\"DEPART\""));
        assertTrue(bus.contains("{\"maneuverName\":\"ARRIVE\",\"location\":" + TO));
        List<Integer> left = distancesLeft(bus);
        // The first activeNavigation update reports 1505 m, the whole straight-line distance, and
        // the last update before the remaining-distance call must be smaller.
        assertTrue(left.toString(), left.size() >= 2 && left.get(0) == 1505 && left.get(left.size() - 1) < 1505);
        // getRemainingDistanceToCoordinate resolves with the same value as the last
        // activeNavigation update.
        assertTrue(bus.contains("resolve " + M + "getRemainingDistanceToCoordinate " + left.get(left.size() - 1)));
        assertTrue(bus.contains("resolve " + M + "getEncodedPolyline \"_yp_IgdypA")); // starts at 52.52, 13.405
        // The regex keeps only the quoted polyline and wraps it in brackets, so JSONArray
        // unescapes it into a plain string for decoding.
        List<GPSCoordinate> decoded = PolylineEncodingKt.decodePolyline(
                new JSONArray(bus.replaceAll("(?s).*getEncodedPolyline (\"[^\"]*\").*", "[$1]")).getString(0));
        GPSCoordinate end = decoded.get(decoded.size() - 1); // the destination to 1e-5
        assertTrue(end.toString(), Math.abs(end.getLatitude() - 52.53) <= 1e-5 && Math.abs(end.getLongitude() - 13.42) <= 1e-5);
        assertEquals("?", PolylineEncodingKt.encodeDouble(-0.000001)); // rounds to zero, encoded as zero
        // Coordinates 5e-5 apart in latitude must be equal and hash alike, so the set holds one
        // element.
        assertEquals(1, new HashSet<>(List.of(end, new GPSCoordinate(end.getLatitude() + 5e-5, end.getLongitude(), null))).size());

        // While the simulation is paused, no activeNavigation update appears for a second.
        assertFalse(String.join("\n", host.run(M + "performUserAction({\"type\":\"pauseSimulation\"})", "!idle 1000")).contains("activeNavigation"));
        host.run(M + "calculateRoute({\"latitude\":52.54,\"longitude\":13.43}," + CAR + ")"); // declined, guidance goes on
        String goesOn = String.join("\n", host.run(M + "performUserAction({\"type\":\"declineCurrentRoute\"})", "!idle 700"));
        // Declining the second proposal must neither restart guidance nor report a new departure.
        assertFalse(goesOn, goesOn.contains("locationDeparted") || goesOn.contains("startingNavigation"));
        assertTrue(goesOn.contains("\"type\":\"activeNavigation\""));
        String arrival = String.join("\n", host.run(M + "performUserAction({\"type\":\"resumeSimulation\"})", "!idle 2500"));
        // The first distance after resuming is below the last one before the pause, so guidance
        // continued from where it stopped.
        assertTrue(distancesLeft(arrival).get(0) < left.get(left.size() - 1));
        assertTrue(arrival.contains("\"type\":\"destinationReached\"") && arrival.contains("\"type\":\"arrival\"}"));
        assertTrue(String.join("\n", host.run(M + "performUserAction({\"type\":\"completeArrival\"})"))
                .contains("\"previousStateName\":\"arrival\""));
        assertTrue(String.join("\n", host.run(M + "performUserAction({\"type\":\"startNoRouteNavMode\"})"))
                .contains("\"type\":\"noRouteNavigation\"}"));
        String cancelled = String.join("\n", host.run(M + "performUserAction({\"type\":\"cancelOngoingNavigation\"})"));
        assertTrue(cancelled.contains("\"previousStateName\":\"noRouteNavigation\"") && cancelled.contains("{\"type\":\"notNavigating\"}"));
    }

    @Test
    public void routeOptionsAllowMontenegroInEuropeAndRoundTruckSizes() {
        assertFalse(new RoutingRegionConverter().convertOutbound(List.of(RoutingRegion.EUROPE)).contains(CountryCode.MNE));
        // 4.1 * 100 is 409.99999999999994 in double arithmetic, so truncation would give 409;
        // expecting 410 requires rounding.
        assertEquals(410, (int) new TruckSpecificationConverter().convertOutbound(
                new TruckSpecification(3, 18000, 4.1, 2.5, 12, 9000, null, null, null)).heightInCentimeters);
    }

    /** distanceToMeters of each activeNavigation's destination info, in order. */
    private static List<Integer> distancesLeft(String out) {
        // [^}]* keeps each match inside the destinationInfo object directly after an
        // activeNavigation type, and each match adds one integer in output order.
        List<Integer> left = new ArrayList<>();
        Matcher m = Pattern.compile("\"activeNavigation\",\"currentNavigationInfo\":\\{\"destinationInfo\":\\{[^}]*\"distanceToMeters\":(\\d+)").matcher(out);
        while (m.find()) {
            left.add(Integer.parseInt(m.group(1)));
        }
        return left;
    }
}
