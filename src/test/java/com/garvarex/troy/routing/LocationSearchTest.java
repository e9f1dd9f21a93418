/*
 * Sends one batch of routing and location-search calls to a booted host and checks the collected
 * output lines. A currentLocation search made before any position fix is rejected. A fix is then
 * fed in, and later searches answer around it with results sorted by distance. The mapCenter and
 * alongRoute anchors are rejected as unsupported. line and places pull the first matching resolve
 * or reject payload and flatten result arrays into "name distance" strings.
 */
package com.garvarex.troy.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.host.Host;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: search around the current location answers from the places data by text and distance. */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {
    private static final String SEARCH = "TroyLocationSearchReactModule.";

    @Test
    public void searchesAroundTheCurrentLocationOnly() throws Exception {
        // Order matters: the first search comes before startListeningForLocations and !location,
        // so it has no position. !idle 200 gives the fix time to reach the module before the later
        // searches.
        List<String> out = new Host().boot().run(
                "TroyCommercialRoutingReactModule.initializeLibrary({\"keyId\":\"k\",\"keySecret\":\"s\"})",
                SEARCH + "searchByString(\"fuel\", \"currentLocation\", 20000)",
                "TroyCommercialRoutingReactModule.startListeningForLocations()",
                "!location 44.9557 -93.1667", "!idle 200",
                SEARCH + "searchByString(\"fuel\", \"currentLocation\", 20000)",
                SEARCH + "searchByAddress(\"University Ave\", \"currentLocation\")",
                SEARCH + "suggestByString(\"truck\", \"currentLocation\", 10000)",
                SEARCH + "searchByString(\"fuel\", \"mapCenter\", 20000)",
                SEARCH + "suggestByString(\"fuel\", \"alongRoute\", 20000)");
        // line only sees the first searchByString rejection, which is this first call; the later
        // mapCenter rejection is found with anyMatch below.
        assertTrue(line(out, "reject " + SEARCH + "searchByString").endsWith("NO_CURRENT_LOCATION"));
        // nearest first, inside 20 km: the plaza where the truck stands, then the one across town
        assertEquals(List.of("Northstar Travel Plaza 0", "Lakeside Fuel & Go 10368"), places(out, "searchByString"));
        // addresses only: the plaza itself is a place of interest
        assertEquals(List.of("1600 University Ave W 103"), places(out, "searchByAddress"));
        // The first two suggestions are text matches, and the third has suggestionType name
        // "location".
        JSONArray suggestions = new JSONArray(line(out, "resolve " + SEARCH + "suggestByString"));
        assertEquals("Truck Stop", suggestions.getJSONObject(0).getString("suggestionText"));
        assertEquals("Truck Wash", suggestions.getJSONObject(1).getString("suggestionText"));
        assertEquals("location", suggestions.getJSONObject(2).getJSONObject("suggestionType").getString("name"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("reject " + SEARCH + "searchByString") && l.endsWith("UNSUPPORTED_OPERATION")));
        assertTrue(line(out, "reject " + SEARCH + "suggestByString").endsWith("UNSUPPORTED_OPERATION"));
    }

    /**
     * Returns the text after the prefix on the first line that starts with it, trimmed. For
     * example, "resolve X [..]" with prefix "resolve X" gives "[..]". If no line matches,
     * orElseThrow throws NoSuchElementException and the test fails.
     */
    private static String line(List<String> out, String prefix) {
        return out.stream().filter(l -> l.startsWith(prefix)).findFirst().orElseThrow().substring(prefix.length()).trim();
    }

    /**
     * Parses the first resolve payload of the method as a JSON array and joins each entry's name
     * with its whole-metre distanceMeters, as in "Lakeside Fuel & Go 10368".
     */
    private static List<String> places(List<String> out, String method) throws Exception {
        JSONArray found = new JSONArray(line(out, "resolve " + SEARCH + method));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < found.length(); i++) {
            names.add(found.getJSONObject(i).getString("name") + " " + found.getJSONObject(i).getInt("distanceMeters"));
        }
        return names;
    }
}
