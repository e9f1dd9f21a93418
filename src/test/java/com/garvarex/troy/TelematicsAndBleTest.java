/*
 * Robolectric tests for the telematics location service and for the BLE foreground and background
 * scan modules, driven through a booted Host and through direct calls on module and service
 * objects. Tracking is checked from start, through its notification and one emitted fix, to stop;
 * a stop before the bind and task removal are checked through empty output and service identity.
 * The BLE tests check that scans reach the receiver in the background, that the give-up path
 * releases serviceLock, and that the background module uploads fixes and advertisements to a local
 * GraphQL endpoint.
 */
package com.garvarex.troy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.host.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelematicsAndBleTest {
    @Test
    public void telematicsTrackingBindsTheServiceAndEmitsEachFixUntilStopped() {
        Host host = new Host().boot();
        host.run();
        // The start call adds no line of its own; the notification line shows the id, the channel
        // and the passed title, with null text.
        assertEquals(List.of("resolve TelematicsDataModule.getConstants {\"ANDROID_RECEIVED_LOCATIONS\":\"android_received_locations\"}",
                        "notification 12345 GARVAREX_DRIVER Trip | null"),
                host.run("TelematicsDataModule.getConstants()", "TelematicsDataModule.startTelematicsDataTracking(1000, 500, 0, \"Trip\")", "!notifications"));
        // Going by the expected event, the !location fields are latitude, longitude, speed,
        // heading and accuracy.
        String event = host.run("!location 37.5 -122.25 3.5 90 4").get(0);
        // The timestamp is matched only as digits; the regex also fixes the key order.
        assertTrue(event, event.matches("event android_received_locations \\[\\{\"heading\":90,\"latitude\":37.5,\"accuracy\":4,\"speed\":3.5,\"longitude\":-122.25,\"timestamp\":\\d+}]"));
        // After stop, there is no notification and a new fix emits no event.
        assertEquals(List.of(), host.run("TelematicsDataModule.stopTelematicsDataTracking()", "!notifications", "!location 37.6 -122.25"));
    }

    @Test
    public void telematicsStopBeforeTheServiceConnectsCancelsTracking() {
        Host host = new Host().boot();
        host.run();
        TelematicsDataModule module = (TelematicsDataModule) host.modules().get("TelematicsDataModule");
        module.startTelematicsDataTracking(1000, 500, 0.0, "Trip");
        // Stop runs before the main looper is idled, so before any bind callback can arrive; the
        // idle that follows must still produce nothing.
        module.stopTelematicsDataTracking();
        assertEquals(List.of(), host.run("!idle 100", "!notifications", "!location 37.5 -122.25"));
    }

    @Test
    public void telematicsServiceStopsWhenTheTaskIsRemoved() {
        Host host = new Host().boot();
        Intent intent = new Intent(host.app(), TelematicsDataService.class);
        host.app().startForegroundService(intent);
        TelematicsDataService service = boundService(host, intent);
        service.onTaskRemoved(new Intent(host.app(), MainActivity.class));
        // onTaskRemoved must stop the service, so binding again creates a new instance.
        assertNotSame(service, boundService(host, intent));
    }

    /** Binds the running service (creating it if none runs), takes it and unbinds. */
    private static TelematicsDataService boundService(Host host, Intent intent) {
        // A one-element array lets the anonymous connection hand the service out, because a
        // captured local must be effectively final.
        TelematicsDataService[] service = new TelematicsDataService[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((TelematicsDataService.TelematicsDataServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        host.app().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Idling runs the queued bind, so onServiceConnected fires before the unbind.
        host.idle();
        host.app().unbindService(connection);
        host.idle();
        return service[0];
    }

    @Test
    public void bleForegroundScanReachesTheReceiverInTheBackgroundWithItsResults() {
        Host host = new Host().boot();
        host.run();
        assertEquals(List.of("notification 1 BLEForegroundServiceChannel Garvarex | Scanning for Bluetooth devices..."),
                host.run("BLEForegroundModule.startBLEForegroundService([\"ABCD\", \"1234\"])", "!notifications", "!idle 100"));
        // The UUID filter is stored as a string set under service_uuids.
        assertEquals(Set.of("ABCD", "1234"), host.app().getSharedPreferences("com.garvarex.ble_data", Context.MODE_PRIVATE).getStringSet("service_uuids", null));
        // the scan PendingIntent must let the system fill in its results
        assertEquals(List.of("ble AA:BB:CC:DD:EE:01 to 1 of 1 scans", "log D BleScanReceiver Processing 1 scan results"),
                host.run("!importance background", "!idle 21000", "!ble AA:BB:CC:DD:EE:01 ABCD -60 0102", "!log BleScanReceiver"));
        // A device advertising a UUID outside the filter meets the one scan but matches none of
        // it, giving 0 of 1.
        assertEquals(List.of("ble AA:BB:CC:DD:EE:02 to 0 of 1 scans"), host.run("!ble AA:BB:CC:DD:EE:02 FEAA -60 0102"));
        // After stop, no scan remains (0 of 0) and no notification is listed.
        assertEquals(List.of("ble AA:BB:CC:DD:EE:01 to 0 of 0 scans"),
                host.run("BLEForegroundModule.stopBLEService()", "!notifications", "!ble AA:BB:CC:DD:EE:01 ABCD -60 0102"));
    }

    @Test
    public void bleForegroundScansWhenOnlyItsServiceKeepsTheAppForeground() {
        Host host = new Host().boot();
        host.run("BLEForegroundModule.startBLEForegroundService([\"ABCD\"])", "!idle 100");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                host.app().getPackageName(), Process.myPid(), new String[] {host.app().getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
        // Robolectric is told that the only running process is this app at foreground-service
        // importance.
        shadowOf(host.app().getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        // After 21 s of idle, the ABCD advertisement reaches the single scan.
        assertEquals(List.of("ble AA:BB:CC:DD:EE:01 to 1 of 1 scans"), host.run("!idle 21000", "!ble AA:BB:CC:DD:EE:01 ABCD -60 0102"));
        host.run("BLEForegroundModule.stopBLEService()");
    }

    @Test
    public void bleForegroundModuleGivingUpReleasesTheServiceLock() throws InterruptedException {
        Host host = new Host().boot();
        // startForegroundService always throws here, so every start attempt by the module fails.
        BLEForegroundModule module = new BLEForegroundModule(new ReactApplicationContext(host.app()) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new IllegalStateException("start not allowed");
            }
        });
        module.startBLEForegroundService(null);
        for (int i = 0; i < 45; i++) { // the five retries, 31 s in all
            // The short real sleep gives other threads time to run between one-second looper
            // idles; 45 iterations cover 45 s of looper time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // If the module still held serviceLock, this thread would block and still be alive after
        // the 2 s join.
        Thread probe = new Thread(() -> {
            synchronized (BLEForegroundModule.serviceLock) {
            }
        });
        probe.start();
        probe.join(2000);
        assertFalse(probe.isAlive());
    }

    @Test
    public void bleBackgroundPostsEachNewDeviceWithTheLastFixOncePerTenMinutes() {
        Host host = new Host().boot();
        host.run();
        // The second space-separated field of the !graphql line is the endpoint URL passed to the
        // module.
        String url = host.run("!graphql").get(0).split(" ")[1];
        // The arguments are cookie, CSRF token, driver id 42, org id 7, device id, endpoint and
        // UUID filter; the headers and bodies below echo them.
        host.run("BLEBackgroundModule.startBLEBackgroundService(\"session=abc\", \"csrf-9\", 42, 7, \"dev-1\", \"" + url + "\", [\"FCE5\"])",
                "!location 37.5 -122.25 3.5 90 4");
        List<String> out = new ArrayList<>(host.run("!ble AA:BB:CC:DD:EE:03 FCE5 -70 0506"));
        // Polls in 200 ms steps, at most 50 times (10 s), until five lines arrive: the scan line,
        // plus two header lines and two body lines.
        for (int i = 0; i < 50 && out.size() < 5; i++) {
            out.addAll(host.run("!idle 200"));
        }
        String headers = " {\"Cookie\":\"session=abc\",\"X-Csrf-Token\":\"csrf-9\",\"X-Garvarex-Client\":\"dev-1\"}";
        assertTrue(out.toString(), out.containsAll(List.of("ble AA:BB:CC:DD:EE:03 to 1 of 1 scans",
                "graphql-headers TroyDriverWorkerSafetyUploadDriverGpsLocations" + headers, "graphql-headers TroyGlobalUploadBleProxiedAdvertisements" + headers)));
        // The fix becomes accuracyMeters and speedMetersPerSecond, with recordedAt as an ISO-8601
        // UTC time.
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.matches("graphql TroyDriverWorkerSafetyUploadDriverGpsLocations \\{\"driverId\":42,\"orgId\":7,\"mobileAppDeviceUuid\":\"dev-1\","
                + "\"gpsLocations\":\\[\\{\"latitude\":37.5,\"longitude\":-122.25,\"accuracyMeters\":4,\"recordedAt\":\"[-0-9T:.]+Z\",\"speedMetersPerSecond\":3.5}]}")));
        // The advertisement upload carries the RSSI of -70 from the !ble line; the packet and MAC
        // fields are compared verbatim.
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.startsWith("graphql TroyGlobalUploadBleProxiedAdvertisements {\"orgId\":7,\"mobileAppDeviceUuid\":\"dev-1\",")
                && l.contains("\"peripherals\":[{\"lastAdvPacketData\":\"AgEGAwPl\\/AUW5fwFBg==\",\"macObserved\":187723572702723,")
                && l.contains("\"incrementalRssiDbm\":[-70]")));
        // A second sighting of the same device reaches the scan but adds no upload lines.
        assertEquals(List.of("ble AA:BB:CC:DD:EE:03 to 1 of 1 scans"), host.run("!ble AA:BB:CC:DD:EE:03 FCE5 -65 0506", "!idle 500"));
        // After stop, advertisements meet no scan (0 of 0).
        assertEquals(List.of("ble AA:BB:CC:DD:EE:04 to 0 of 0 scans"), host.run("BLEBackgroundModule.stopBLEService()", "!ble AA:BB:CC:DD:EE:04 FCE5 -65 0506"));
    }
}
