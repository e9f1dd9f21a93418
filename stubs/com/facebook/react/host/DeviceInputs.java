/* Host stand-in (React Native's host side, for the start): the device inputs of the line protocol,
 * `!name args`, acting on the device Robolectric stands in for. all() fills the registry; a new
 * input is one line there and one method here. */
package com.facebook.react.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.mrousavy.camera.frameprocessors.Frame;
import com.mrousavy.camera.frameprocessors.FrameProcessorPlugin;
import com.mrousavy.camera.frameprocessors.FrameProcessorPluginRegistry;
import com.mrousavy.camera.frameprocessors.VisionCameraProxy;

import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DeviceInputs {
    /** Broadcasts !broadcast sent, left out of !intents (the app didn't send them). */
    private static final Set<Intent> SENT = Collections.newSetFromMap(new IdentityHashMap<>());

    private DeviceInputs() {
    }

    static Map<String, DeviceInput> all() {
        Map<String, DeviceInput> inputs = new LinkedHashMap<>();
        inputs.put("quit", (host, args) -> host.quit());
        inputs.put("idle", DeviceInputs::idle);
        inputs.put("notifications", DeviceInputs::notifications);
        inputs.put("intents", DeviceInputs::intents);
        inputs.put("toasts", DeviceInputs::toasts);
        inputs.put("location", DeviceInputs::location);
        inputs.put("broadcast", DeviceInputs::broadcast);
        inputs.put("importance", DeviceInputs::importance);
        inputs.put("config", DeviceInputs::config);
        inputs.put("mtls-sign", DeviceInputs::mtlsSign);
        inputs.put("mtls-server", DeviceInputs::mtlsServer);
        inputs.put("frame", DeviceInputs::frame);
        inputs.put("pause", DeviceAppInputs::pause);
        inputs.put("resume", DeviceAppInputs::resume);
        inputs.put("audio", DeviceAppInputs::audio);
        inputs.put("usb", DeviceAppInputs::usb);
        inputs.put("camera", DeviceAppInputs::camera);
        inputs.put("camera-result", DeviceAppInputs::cameraResult);
        inputs.put("devtools", DeviceAppInputs::devtools);
        inputs.put("compass", CompassInput::compass);
        inputs.put("ble", BleInputs::ble);
        inputs.put("graphql", BleInputs::graphql);
        inputs.put("log", BleInputs::log);
        return inputs;
    }

    /** `!idle <ms>`: the main looper's clock goes on in 50 ms steps while real time passes too,
     * so both delayed messages and background threads progress. */
    static void idle(Host host, String args) throws InterruptedException {
        long ms = Long.parseLong(args.trim());
        for (long done = 0; done < ms; done += 50) {
            long step = Math.min(50, ms - done);
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /** `!notifications`: each notification posted now, `notification <id> <channel> <title> | <text>`
     * and its actions' titles, ` [<action>, ...]`. */
    static void notifications(Host host, String args) {
        NotificationManager manager = host.app().getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            Notification n = posted.getNotification();
            StringBuilder actions = new StringBuilder();
            for (int i = 0; n.actions != null && i < n.actions.length; i++) {
                actions.append(i == 0 ? " [" : ", ").append(n.actions[i].title).append(i == n.actions.length - 1 ? "]" : "");
            }
            host.print("notification " + posted.getId() + " " + n.getChannelId() + " "
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + actions);
        }
    }

    /** `!intents`: activities and services started and broadcasts sent since the last `!intents`. */
    static void intents(Host host, String args) {
        ShadowApplication app = shadowOf(host.app());
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            printIntent(host, "activity", i);
        }
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            printIntent(host, "service", i);
        }
        for (Intent i : app.getBroadcastIntents()) {
            if (!SENT.remove(i)) {
                printIntent(host, "broadcast", i);
            }
        }
        app.clearBroadcastIntents();
    }

    private static void printIntent(Host host, String kind, Intent i) {
        String what = i.getAction() != null ? i.getAction() : i.getComponent() != null ? i.getComponent().flattenToShortString() : "-";
        Bundle extras = i.getExtras();
        host.print("intent " + kind + " " + what + " " + Host.json(extras != null ? extras : Map.of()));
    }

    /** `!toasts`: each toast shown since the last `!toasts`, `toast <text>`. */
    static void toasts(Host host, String args) {
        List<Toast> shown = shadowOf(host.app()).getShownToasts();
        for (Toast toast : shown) {
            host.print("toast " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        shown.clear();
    }

    /** `!location <lat> <lon> [speedMps bearingDeg accuracyM]`: a GPS fix. */
    static void location(Host host, String args) {
        String[] a = args.trim().split("\\s+");
        if (a.length < 2) {
            throw new Host.BadLine("expected !location <lat> <lon> [speedMps bearingDeg accuracyM]");
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(a[0]));
        fix.setLongitude(Double.parseDouble(a[1]));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setAccuracy(a.length > 4 ? Float.parseFloat(a[4]) : 5f);
        if (a.length > 2) {
            fix.setSpeed(Float.parseFloat(a[2]));
        }
        if (a.length > 3) {
            fix.setBearing(Float.parseFloat(a[3]));
        }
        shadowOf(host.app().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** `!broadcast [-n <receiver class>] <action> [extras json]`: strings, booleans, whole numbers
     * as int and others as double; a key `name:float`, `name:long` or `name:double` picks the number's type. */
    static void broadcast(Host host, String args) throws Exception {
        String[] a = args.trim().split("\\s+", 2);
        String app = host.app().getPackageName(), receiver = null;
        if (a[0].equals("-n") && a.length > 1) { // to one receiver, as `am broadcast -n` (receivers without an intent filter)
            String[] r = a[1].split("\\s+", 2);
            receiver = r[0].startsWith(".") ? app + r[0] : r[0];
            a = (r.length > 1 ? r[1] : "").split("\\s+", 2);
        }
        Intent intent = new Intent(a[0]).setPackage(app);
        if (receiver != null) {
            intent.setClassName(app, receiver);
        }
        JSONObject extras = new JSONObject(a.length > 1 ? a[1] : "{}");
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object v = extras.get(key);
            String[] name = key.split(":", 2);
            String type = name.length > 1 ? name[1] : v instanceof Integer ? "int" : "double";
            if (v instanceof String) {
                intent.putExtra(name[0], (String) v);
            } else if (v instanceof Boolean) {
                intent.putExtra(name[0], (Boolean) v);
            } else if (v instanceof Number) {
                Number n = (Number) v;
                switch (type) {
                    case "int": intent.putExtra(name[0], n.intValue()); break;
                    case "long": intent.putExtra(name[0], n.longValue()); break;
                    case "float": intent.putExtra(name[0], n.floatValue()); break;
                    default: intent.putExtra(name[0], n.doubleValue());
                }
            }
        }
        SENT.add(intent);
        host.app().sendBroadcast(intent);
    }

    /** `!importance foreground|background`: what ActivityManager reports for the app's process. */
    static void importance(Host host, String args) {
        int importance = args.trim().equals("background")
                ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                host.app().getPackageName(), Process.myPid(), new String[] {host.app().getPackageName()});
        process.uid = Process.myUid();
        process.importance = importance;
        ActivityManager manager = host.app().getSystemService(ActivityManager.class);
        shadowOf(manager).setProcesses(List.of(process));
        shadowOf(manager).setUidImportance(Process.myUid(), importance);
    }

    /** `!config portrait|landscape`: a configuration change on the activity. */
    static void config(Host host, String args) {
        Configuration config = new Configuration(host.activity().get().getResources().getConfiguration());
        config.orientation = args.trim().equals("landscape")
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        host.activity().configurationChange(config);
    }

    /** `!mtls-sign <owner> [region]`: the app's backend (mtls.CsrSigner) signs the CSR the last
     * generateCsr for owner resolved with, by the region's CA (default us), and prints
     * `mtls-chain <owner> <PEM chain as a JSON string>` for addNewCert. */
    static void mtlsSign(Host host, String args) throws Exception {
        String[] a = args.trim().split("\\s+");
        Object csr = host.resolved("MtlsCertificateManagerReactModule.generateCsr " + a[0]);
        if (a[0].isEmpty() || csr == null) {
            throw new Host.BadLine("expected !mtls-sign <owner> [region] after a generateCsr for owner that resolved");
        }
        String chain = mtls.CsrSigner.sign(host.app(), a.length > 1 ? a[1] : "us", (String) csr);
        host.print("mtls-chain " + a[0] + " " + Host.json(chain));
    }

    /** `!mtls-server [region]`: starts the app's mTLS endpoint (mtls.MtlsEchoServer) on loopback
     * for the region's CA (default us) and prints `mtls-server <https url>`; it prints a line
     * `mtls <path> <bytes> <client CN>` per request. */
    static void mtlsServer(Host host, String args) throws Exception {
        String region = args.trim().isEmpty() ? "us" : args.trim();
        host.print("mtls-server " + new mtls.MtlsEchoServer(host.app(), region, host::print).url());
    }

    /** `!frame <image file>`: a camera frame of the picture (PNG or JPEG; YUV, rotation 0) for the
     * "scanText" frame processor plugin. As VisionCamera does, the frame is held during the call
     * and closes when the last holder lets go; this waits (up to 60 s) for that, running the main
     * looper, so what the plugin sends is printed before the next line. */
    static void frame(Host host, String args) throws Exception {
        ReactApplicationContext context = (ReactApplicationContext) ((ReactApplication) host.app())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        FrameProcessorPlugin plugin = FrameProcessorPluginRegistry.getPlugin("scanText", new VisionCameraProxy(context), null);
        if (plugin == null) {
            throw new Host.BadLine("no frame processor plugin scanText");
        }
        Frame frame = Frame.fromImageFile(args.trim());
        frame.incrementRefCount();
        plugin.callback(frame, null);
        frame.decrementRefCount();
        for (int waited = 0; frame.getIsValid(); waited += 10) {
            if (waited >= 60_000) {
                throw new IllegalStateException("frame still held after 60 s");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
