/*
 * Checks the navigation foreground service's notification and the receiver that acts on it, all
 * through host commands. A simulated-location broadcast is ignored until allowsDev is enabled and
 * honoured afterwards. Accepting a simulated route starts the service and posts a notification;
 * the cancel action ends navigation and removes that notification. onTaskRemoved on a service
 * instance also ends navigation.
 */
package com.garvarex.troy.routing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.host.Host;
import com.garvarex.troy.routing.adapter.android.service.NavigationDirectionForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 5, job 8: the navigation foreground service's notification, and the receiver that ends
 * navigation or, with dev features allowed, moves the simulated location. */
@RunWith(RobolectricTestRunner.class)
public class NavigationNotificationTest {
    static final String M = "TroyCommercialRoutingReactModule.";
    /**
     * Explicit broadcast to the receiver component; the test appends the action name after the
     * package, optionally followed by extras as JSON whose keys carry a type suffix such as
     * ":float".
     */
    static final String RECEIVER = "!broadcast -n .routing.adapter.android.service.NavigationActionBroadcastReceiver com.garvarex.driver.";

    @Test
    public void notificationFollowsNavigationAndItsReceiverEndsItOrMovesTheSimulatedLocation() {
        Host host = new Host().boot();
        // The first SIM_LOCATION_UPDATE is sent before allowsDev is set and the second after it,
        // which is what the next two assertions tell apart.
        String moved = String.join("\n", host.run(M + "initializeLibrary({\"keyId\":\"k\",\"keySecret\":\"s\"})",
                M + "startListeningForLocations()", RECEIVER + "SIM_LOCATION_UPDATE {\"lat:float\":50.0,\"lon:float\":8.0}",
                M + "updateConfiguration({\"type\":\"allowsDevChange\",\"allowsDev\":true})",
                M + "updateConfiguration({\"type\":\"unitSystemChange\",\"unitSystem\":\"metric\"})",
                RECEIVER + "SIM_LOCATION_UPDATE {\"lat:float\":52.52,\"lon:float\":13.405}"));
        assertFalse(moved.contains("\"latitude\":50"));
        // The latitude travels as a float extra, so it reads back with float rounding rather than
        // as exactly 52.52.
        assertTrue(moved.contains("\"positionListeningState\":{\"location\":{\"latitude\":52.5200004"));

        String route = M + "calculateRoute({\"latitude\":52.53,\"longitude\":13.42},{\"type\":\"car\","
                + "\"specification\":{\"axleCount\":2,\"grossWeightKg\":1500,\"heightMeters\":1.5,\"widthMeters\":1.8,\"lengthMeters\":4.5},"
                + "\"maxSpeedMetersPerSecond\":30,\"avoidFeatures\":[],\"avoidZoneCategories\":[],\"allowedRoutingRegions\":[\"EUROPE\"]})";
        String accept = M + "performUserAction({\"type\":\"acceptCurrentRoute\",\"simulate\":true,\"simulatorSpeedFactor\":2})";
        // !idle 1500 lets the simulated drive run, !intents lists the intents started so far, and
        // !notifications lists the notifications currently shown.
        String active = String.join("\n", host.run(route, accept, "!idle 1500", "!intents", "!notifications"));
        assertTrue(active.contains("intent service com.garvarex.troy/.routing.adapter.android.service.NavigationDirectionForegroundService"));
        // (?s) lets .* cross newlines. The line shows notification id 5921354 on its channel, with
        // a distance in km (metric was set earlier), the road label and one "End navigation"
        // action.
        assertTrue(active, active.matches("(?s).*\nnotification 5921354 navigation_direction_notification_channel 1\\.\\d km \\| unnamed road \\[End navigation\\].*"));

        String ended = String.join("\n", host.run(RECEIVER + "ACTION_CANCEL_NAVIGATION", "!idle 100", "!notifications"));
        assertTrue(ended.contains("\"previousStateName\":\"activeNavigation\"") && ended.contains("{\"type\":\"notNavigating\"}"));
        // Ending navigation also takes the notification down.
        assertFalse(ended.contains("notification 5921354"));

        host.run(route, accept, "!idle 500"); // then the user swipes the app away from the recent apps
        // Robolectric builds a separate service instance here, not the one the host started, yet
        // the test expects navigation to end once it is told the task was removed.
        Robolectric.buildService(NavigationDirectionForegroundService.class).create().get().onTaskRemoved(null);
        assertTrue(String.join("\n", host.run("!idle 100")).contains("{\"type\":\"notNavigating\"}"));
    }
}
