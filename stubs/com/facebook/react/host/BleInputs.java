/* Host stand-in (React Native's host side, for the start): the device inputs for Bluetooth LE and
 * the app's backend. At boot Bluetooth is on and the BLE permissions are granted, as a user would.
 * `!ble <mac> <uuid16> <rssi> [serviceDataHex]` is one advertisement, delivered as the Bluetooth
 * stack would to each active scan whose filters it passes; `!graphql` starts the GraphQL backend's
 * stand-in on loopback and prints its URL; `!log <tag>` prints what the app logged under a tag. */
package com.facebook.react.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.SystemClock;

import backend.GraphqlBackend;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class BleInputs {
    private static final Map<Host, GraphqlBackend> BACKENDS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Host, Map<String, Integer>> LOGS_READ = Collections.synchronizedMap(new WeakHashMap<>());

    private BleInputs() {
    }

    /** Bluetooth on, and the BLE permissions a user grants when the app asks. */
    static void boot(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setState(BluetoothAdapter.STATE_ON);
    }

    /** `!ble <mac> <uuid16> <rssi> [serviceDataHex]`: flags, the complete 16-bit service UUID list
     * holding uuid16 and, given the hex, service data for it; prints to how many scans it went. */
    static void ble(Host host, String args) throws Exception {
        String[] a = args.trim().split("\\s+");
        if (a.length < 3 || !a[1].matches("[0-9A-Fa-f]{4}")) {
            throw new Host.BadLine("expected !ble <mac> <uuid16> <rssi> [serviceDataHex]");
        }
        Application app = host.app();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        int uuid = Integer.parseInt(a[1], 16);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[] {2, 0x01, 0x06, 3, 0x03, (byte) uuid, (byte) (uuid >> 8)});
        if (a.length > 3) {
            byte[] data = hex(a[3]);
            adv.write(new byte[] {(byte) (3 + data.length), 0x16, (byte) uuid, (byte) (uuid >> 8)});
            adv.write(data);
        }
        ScanResult result = new ScanResult(adapter.getRemoteDevice(a[0].toUpperCase()), ScanRecord.parseFromBytes(adv.toByteArray()),
                Integer.parseInt(a[2]), SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        List<ShadowBluetoothLeScanner.ScanParams> scans = scanner == null ? List.of() : shadowOf(scanner).getActiveScans();
        int delivered = 0;
        for (ShadowBluetoothLeScanner.ScanParams scan : scans) {
            if (!passes(scan.scanFilters(), result)) {
                continue;
            }
            delivered++;
            int callbackType = scan.scanSettings() != null ? scan.scanSettings().getCallbackType() : ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
            if (scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(callbackType, result);
            } else {
                Intent fillIn = new Intent()
                        .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(List.of(result)))
                        .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, callbackType);
                reachNamedReceiver(app, shadowOf(scan.pendingIntent()).getSavedIntent());
                List<Intent> recorded = shadowOf(app).getBroadcastIntents();
                int before = recorded.size();
                scan.pendingIntent().send(app, 0, fillIn);
                // the stack sent it, not the app: keep it out of !intents
                recorded.subList(before, recorded.size()).clear();
            }
        }
        host.print("ble " + a[0] + " to " + delivered + " of " + scans.size() + " scans");
    }

    /** A scan's filters as the stack applies them: none, or any one the result passes, each as it
     * reaches the stack through a Parcel (a service-data filter without data arrives empty there). */
    private static boolean passes(List<ScanFilter> filters, ScanResult result) {
        for (ScanFilter filter : filters) {
            Parcel parcel = Parcel.obtain();
            filter.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            boolean passes = ScanFilter.CREATOR.createFromParcel(parcel).matches(result);
            parcel.recycle();
            if (passes) {
                return true;
            }
        }
        return filters.isEmpty();
    }

    /** Android hands an explicit broadcast to the manifest receiver it names, whatever that
     * receiver's intent filters. Robolectric registers the manifest's receivers (test_config's
     * android_merged_manifest) and delivers an explicit broadcast to the one it names; a receiver
     * not registered yet is registered (once) with the action, as the device would deliver it. */
    private static void reachNamedReceiver(Application app, Intent intent) throws Exception {
        ComponentName named = intent.getComponent();
        if (named == null || intent.getAction() == null || !named.getPackageName().equals(app.getPackageName())) {
            return;
        }
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass().getName().equals(named.getClassName())) {
                if (!receiver.intentFilter.hasAction(intent.getAction())) {
                    receiver.intentFilter.addAction(intent.getAction());
                }
                return;
            }
        }
        app.getPackageManager().getReceiverInfo(named, 0); // in the manifest, else NameNotFoundException
        BroadcastReceiver receiver = Class.forName(named.getClassName()).asSubclass(BroadcastReceiver.class).getDeclaredConstructor().newInstance();
        app.registerReceiver(receiver, new IntentFilter(intent.getAction()), Context.RECEIVER_NOT_EXPORTED);
    }

    private static byte[] hex(String hex) {
        if (hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            throw new Host.BadLine("service data is not hex: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** `!graphql`: the backend stand-in's URL (started on first use); each request it takes prints
     * `graphql <operationName> <variables json>` and `graphql-headers <operationName> <json>`. */
    static void graphql(Host host, String args) throws Exception {
        GraphqlBackend backend;
        synchronized (BACKENDS) {
            backend = BACKENDS.get(host);
            if (backend == null) {
                backend = new GraphqlBackend((operation, variables, headers) -> {
                    synchronized (host) {
                        host.print("graphql " + operation + " " + variables);
                        host.print("graphql-headers " + operation + " " + new JSONObject(headers));
                    }
                });
                BACKENDS.put(host, backend);
            }
        }
        host.print("graphql-url " + backend.url());
    }

    /** `!log <tag>`: `log <D|I|W|E> <tag> <message>` for each line logged under the tag since the
     * last `!log` of it. */
    static void log(Host host, String args) {
        String tag = args.trim();
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        Map<String, Integer> read = LOGS_READ.computeIfAbsent(host, h -> new HashMap<>());
        for (int i = Math.min(read.getOrDefault(tag, 0), items.size()); i < items.size(); i++) {
            ShadowLog.LogItem item = items.get(i);
            host.print("log " + "??VDIWEA".charAt(item.type) + " " + tag + " " + item.msg);
        }
        read.put(tag, items.size());
    }
}
