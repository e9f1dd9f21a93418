/*
 * Checks the routing map view through host commands and the view state events it emits. Views
 * receive ids 1, 2 and 3 in order of creation, and prop and command lines address them by those
 * ids. The first run sets up library, location and view 1, applies props and tracking commands,
 * and calculates a route whose uuid is captured. The second run places four map items, frames
 * them, and creates a shield view checked by reflection. A third view then frames items that were
 * set before it existed. states collects view 1's state updates for the assertions.
 */
package com.garvarex.troy.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.react.host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 6: the map view with its props and commands, map items on it, and a road shield view. */
@RunWith(RobolectricTestRunner.class)
public class RoutingMapViewTest {
    private static final String ROUTING = "TroyCommercialRoutingReactModule.";

    @Test
    public void showsTheMapItsItemsAndAShield() throws Exception {
        Host host = new Host().boot();
        // !compass feeds a heading for the forward-tracking mode, and the !idle steps let camera
        // changes and events arrive before the next command.
        List<String> out = host.run(
                ROUTING + "initializeLibrary({\"keyId\":\"k\",\"keySecret\":\"s\"})",
                ROUTING + "updateConfiguration({\"type\":\"authChange\",\"csrfToken\":\"c\",\"cookie\":\"s=1\"})",
                ROUTING + "startListeningForLocations()", "!location 44.9557 -93.1667", "!idle 200",
                "view TroyRoutingMapReactView", "!idle 200",
                "prop 1 theme \"night\"", "prop 1 trafficEnabled true", "prop 1 weatherEnabled true",
                "prop 1 vehicleRestrictionOverlayEnabled {\"type\":\"truckEnabled\",\"specification\":{\"axleCount\":3,"
                        + "\"grossWeightKg\":20000,\"heightMeters\":4,\"widthMeters\":2.5,\"lengthMeters\":12,"
                        + "\"weightPerAxleGroupKg\":8000},\"hazardousMaterials\":[\"FLAMMABLE\"],\"tunnelCategory\":\"C\"}",
                "prop 1 principalViewArea {\"type\":\"rectangle\",\"topLeft\":{\"x\":0,\"y\":0.2},\"bottomRight\":{\"x\":1,\"y\":1}}",
                "command 1 startTracking [{\"type\":\"trackingForward\"}]", "!compass 90", "!idle 300",
                "command 1 startTracking [{\"type\":\"free\"}]", "command 1 orientNorth []", "!idle 1100",
                ROUTING + "calculateRoute({\"latitude\":44.9778,\"longitude\":-93.265}, {\"type\":\"car\",\"specification\":"
                        + "{\"axleCount\":2,\"grossWeightKg\":1500,\"heightMeters\":1.5,\"widthMeters\":1.8,\"lengthMeters\":4.5},"
                        + "\"maxSpeedMetersPerSecond\":30,\"avoidFeatures\":[],\"avoidZoneCategories\":[],\"allowedRoutingRegions\":[\"USA\"]})",
                "!idle 300");
        // No error line anywhere in the first run.
        assertTrue(out.stream().noneMatch(l -> l.startsWith("error")));
        List<JSONObject> states = states(out);
        assertEquals("success", states.get(0).getJSONObject("initializationState").getString("type"));
        // Some forward-tracking state must show the 90-degree compass heading as its bearing,
        // together with a positive tilt.
        assertTrue(states.stream().anyMatch(s -> s.optString("trackingMode").contains("trackingForward")
                && Math.abs(s.optDouble("bearing") - 90) < 0.01 && s.optDouble("tilt") > 0));
        // reduce((a, b) -> b) keeps the last free-mode state, which follows orientNorth and the
        // 1100 ms idle, so its bearing has settled at 0.
        JSONObject north = states.stream().filter(s -> s.optString("trackingMode").contains("free")).reduce((a, b) -> b).orElseThrow();
        assertEquals(0.0, north.getDouble("bearing"), 1e-9);
        // The route uuid is captured from any output line so the route map item below can refer to
        // the calculated route.
        Matcher route = Pattern.compile("\"navRouteUuid\":\"([0-9a-f-]+)\"").matcher(String.join("\n", out));
        assertTrue(route.find());

        out = host.run(ROUTING + "setMapItems([{\"id\":\"m\",\"type\":\"marker\",\"marker\":{\"position\":{\"latitude\":44.96,\"longitude\":-93.17},"
                        + "\"image\":{\"width\":32,\"height\":32,\"imageFormat\":\"png\",\"pixelData\":null,\"imageData\":\"iVBORw0KGgo=\",\"template\":null},"
                        + "\"anchor\":null,\"text\":\"Depot\",\"textStyle\":null}},"
                        + "{\"id\":\"p\",\"type\":\"geoPolygon\",\"geoPolygon\":{\"vertices\":[{\"latitude\":44.95,\"longitude\":-93.17},"
                        + "{\"latitude\":44.96,\"longitude\":-93.17},{\"latitude\":44.96,\"longitude\":-93.16}],"
                        + "\"fillColor\":\"#FF000080\",\"outlineColor\":\"#000000FF\",\"outlineWidthInPixels\":2}},"
                        + "{\"id\":\"c\",\"type\":\"geoCircle\",\"geoCircle\":{\"center\":{\"latitude\":44.955,\"longitude\":-93.165},"
                        + "\"radiusInMeters\":300,\"fillColor\":\"#00FF0080\",\"outlineColor\":\"#00FF00FF\",\"outlineWidthInPixels\":1}},"
                        + "{\"id\":\"r\",\"type\":\"route\",\"route\":{\"id\":\"" + route.group(1) + "\",\"style\":{\"type\":\"solid\","
                        + "\"widthPixels\":8,\"capStyle\":\"round\",\"color\":{\"type\":\"solid\",\"fill\":\"#0050FFFF\"}},\"labelStyle\":null}}])",
                "command 1 startTracking [{\"type\":\"mapItems\",\"itemIds\":[\"m\",\"p\",\"c\",\"r\"]}]", "!idle 1100",
                "view TroyShieldIconReactView",
                "prop 2 shieldInfo {\"routeType\":\"TYPE1\",\"countryCode\":\"USA\",\"stateCode\":\"MN\",\"routeNumberName\":\"I-94\",\"shieldText\":\"94\"}");
        assertTrue(out.contains("resolve " + ROUTING + "setMapItems null"));
        // framed on the four items: the route reaches west to its destination in Minneapolis
        JSONObject framed = states(out).get(states(out).size() - 1).getJSONObject("target");
        assertEquals(44.9639, framed.getDouble("latitude"), 1e-3);
        assertEquals(-93.2125, framed.getDouble("longitude"), 1e-3);
        assertTrue(out.stream().noneMatch(l -> l.startsWith("error") || l.contains("nativeError")));
        // View id 2 is the shield view; its first child must be the shield icon view, and the
        // private bitmap field read by reflection must already be set.
        ViewGroup shield = host.activity().get().findViewById(2);
        assertEquals("HEREShieldIconView", shield.getChildAt(0).getClass().getSimpleName());
        assertNotNull(ReflectionHelpers.getField(shield.getChildAt(0), "bitmap"));

        // a new map view (as when the screen is made again) shows and frames the same items
        out = host.run("view TroyRoutingMapReactView", "!idle 200", "command 3 startTracking [{\"type\":\"mapItems\",\"itemIds\":[\"m\",\"c\"]}]");
        assertTrue(out.stream().noneMatch(l -> l.startsWith("error") || l.contains("nativeError")));
    }

    /**
     * Collects only view 1's state updates; 29 is the length of "viewevent 1 viewStateUpdated ",
     * so the rest is the JSON, and events from other view ids are skipped.
     */
    private static List<JSONObject> states(List<String> out) throws Exception {
        List<JSONObject> states = new ArrayList<>();
        for (String l : out) {
            if (l.startsWith("viewevent 1 viewStateUpdated ")) states.add(new JSONObject(l.substring(29)));
        }
        return states;
    }
}
