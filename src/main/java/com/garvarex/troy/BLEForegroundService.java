/*
 * Runs a repeating low-power BLE scan as an Android foreground service and delivers the results by
 * PendingIntent to BleScanReceiver. onStartCommand checks permissions and foreground state, then
 * posts the ongoing notification. It then restores the UUID list persisted in SharedPreferences,
 * replaces it with any list sent by BLEForegroundModule, and starts the scan cycle. The cycle runs
 * on the service's own HandlerThread: scan if the app is backgrounded, stop after 15 s, pause 5 s,
 * repeat. onDestroy clears the module's isServiceRunning flag, then clears the handler queue,
 * quits the thread and stops the scan, in that order.
 */
package com.garvarex.troy;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BLEForegroundService extends Service {
    private static final String TAG = "BLEForegroundService";
    private static final String CHANNEL_ID = "BLEForegroundServiceChannel";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Together with SCAN_BREAK, each cycle lasts 20 s: 15 s of scanning and 5 s idle.
     */
    private static final long SCAN_PERIOD = 15000; // 15 seconds
    private static final long SCAN_BREAK = 5000; // pause 5 seconds
    private static final boolean debugMode = false;
    private static final long DEBUG_WAKE_INTERVAL = 180000; // 3 minutes
    private long lastWakeTime = 0;
    /**
     * Keys are the UUID strings as received or stored and every value is true, so only the key set
     * matters. The map is null until UUIDs are restored or received.
     */
    private volatile Map<String, Boolean> serviceUuidsMap;
    public static final String KEY_SERVICE_UUIDS = "service_uuids";
    /**
     * BleScanReceiver reads the same preference file and key to match scan results.
     */
    public static final String PREF_NAME = "com.garvarex.ble_data";

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Kept so that stopBLEScan can pass the same PendingIntent to stopScan.
     */
    private PendingIntent scanPendingIntent;
    /**
     * Set only after startScan succeeds and cleared in stopBLEScan; it stops a second scan from
     * being started on top of a running one.
     */
    private boolean isScanning = false;
    private Handler handler;
    private HandlerThread handlerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        debugLog("onCreate");
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null) {
                // Left null when Bluetooth is unavailable. startBLEScan then logs and returns on
                // every cycle, because the scanner is never looked up again.
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            } else {
                Log.e(TAG, "BluetoothAdapter is null");
            }
        } else {
            Log.e(TAG, "BluetoothManager is null");
        }
        // Keep tasks off main thread.
        handlerThread = new HandlerThread("BLEForegroundService");
        handlerThread.start();
        // All scan scheduling is posted to this handler, so scan starts and stops run in order on
        // one thread.
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check if Bluetooth permissions are granted before starting foreground
        // service
        if (!checkBluetoothPermissions()) {
            Log.w(TAG, "Bluetooth permissions not granted. Stopping service.");
            stopSelf();
            // START_NOT_STICKY keeps the system from recreating the service after this refusal.
            return START_NOT_STICKY;
        }

        // Called on every start; creating a channel whose ID already exists does not add a second
        // channel.
        createNotificationChannel();

        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Garvarex")
                .setContentText("Scanning for Bluetooth devices...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        // Set foreground service behavior for Android 13+ (immediate display)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        }

        Notification notification = notificationBuilder.build();

        // Check if app is in acceptable state for foreground service on Android 14+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Repeats the module's visibility check, because a sticky restart reaches
            // onStartCommand without going through the module.
            if (!isAppVisiblyInForeground()) {
                stopSelf();
                return START_NOT_STICKY;
            }
        }

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // For Android 10+ (API 29+), specify location and connected-device foreground service types
                startForeground(NOTIFICATION_ID, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                                | ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            } else {
                // Below Android 10 there is no overload that takes a service type.
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            // Any failure here stops the service rather than leaving it running without a
            // foreground notification.
            Log.e(TAG, "Failed to start foreground service: " + e.getMessage());
            stopSelf();
            return START_NOT_STICKY;
        }

        // Restoring first lets a restart with a null intent, as START_STICKY can give, still scan
        // with the last saved list. UUIDs carried in the intent then replace that list rather than
        // add to it.
        restoreServiceUuids();

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Unchecked cast: the module stores an ArrayList<String> under this key.
                ArrayList<String> uuids = (ArrayList<String>) extras.getSerializable("serviceUuids");
                if (uuids != null) {
                    saveServiceUuids(uuids);
                } else {
                    debugLog("No service UUIDs provided in the intent.");
                }
            }
        } else {
            debugLog("No intent provided.");
        }

        // Each onStartCommand call posts a new cycle to the handler.
        startScanningRepeatedly();
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // A user removes the app from the Recent Apps list.
        debugLog("onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        debugLog("onDestroy");
        // Clearing the flag under the shared lock lets the module's next start request go through.
        synchronized (BLEForegroundModule.serviceLock) {
            BLEForegroundModule.isServiceRunning = false;
            Log.i(BLEForegroundModule.TAG, "Stopped");
        }
        tearDown();
    }

    public void tearDown() {
        if (handler != null) {
            // Clearing queued runnables first keeps a pending cycle step from starting a new scan
            // after this one is stopped.
            handler.removeCallbacksAndMessages(null);
        }
        // The thread is quit once its queue has been emptied, and the scan stopped after it ends,
        // so a cycle step that was starting a scan meanwhile has finished.
        stopThread();
        stopBLEScan();
    }

    public void stopThread() {
        if (this.handlerThread == null) {
            return;
        }
        // join waits for any runnable in progress to finish. Nulling handler afterwards makes the
        // scheduling methods return early from then on.
        this.handlerThread.quitSafely();
        try {
            this.handlerThread.join();
            this.handlerThread = null;
            this.handler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean checkBluetoothPermissions() {
        // Android 12 added the BLUETOOTH_SCAN and BLUETOOTH_CONNECT runtime permissions, so the
        // required list depends on the API level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // Android 12+ (API 31+)
            debugLog("API level 31+ permission check");
            String[] requiredPermissions = {
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_CONNECT,
            };
            return hasAllPermissions(requiredPermissions);
        } else {
            // Android 11 and below (API 30 and below)
            debugLog("API level <31 permission check");
            String[] requiredPermissions = {
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
            return hasAllPermissions(requiredPermissions);
        }
    }

    private boolean hasAllPermissions(String[] permissions) {
        // Every listed permission is required; the loop returns false at the first one not
        // granted.
        for (String permission : permissions) {
            int permissionCheck = ActivityCompat.checkSelfPermission(this, permission);
            debugLog(permission + " " + permissionCheck);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void createNotificationChannel() {
        NotificationChannel serviceChannel = new NotificationChannel(
                CHANNEL_ID,
                "Garvarex BLE Foreground Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(serviceChannel);
    }

    /**
     * Posts one cycle step to run now. stopAndRestartScan and restartScanWithBreak chain the
     * following steps, so one call keeps the loop going until the handler queue is cleared or the
     * handler is nulled.
     */
    private void startScanningRepeatedly() {

        if (handler == null) {
            debugLog("Handler is null. Ignoring startScanningRepeatedly call");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                scanIfBackgrounded();
                // The stop is scheduled even when no scan was started, so the loop keeps its 20 s
                // timing while the app is foregrounded.
                stopAndRestartScan();
            }
        });
    }

    private void stopAndRestartScan() {
        if (handler == null) {
            debugLog("Handler is null. Ignoring stopBLEScan postDelayed call");
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // stopBLEScan returns at once when no scan is running.
                stopBLEScan();
                restartScanWithBreak();
            }
        }, SCAN_PERIOD);
    }

    private void restartScanWithBreak() {
        // Schedule the next scan after the break
        if (handler == null) {
            debugLog("Handler is null. Ignoring startScanningRepeatedly postDelayed call");
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScanningRepeatedly();
            }
        }, SCAN_BREAK);
    }

    private void scanIfBackgrounded() {
        // Only IMPORTANCE_FOREGROUND counts as foregrounded here, and then no scan is started; this
        // service alone keeps the app at IMPORTANCE_FOREGROUND_SERVICE, which scans.
        if (isAppVisiblyInForeground()) {
            debugLog("Ignoring background scan while app is foregrounded");
            return;
        }
        sendPeriodicBackgroundScanningMetrics();
        startBLEScan();
    }

    private void startBLEScan() {
        if (bluetoothLeScanner == null || isScanning) {
            if (bluetoothLeScanner == null) {
                Log.e(TAG, "bluetoothLeScanner is null, cannot start scan");
            } else {
                Log.d(TAG, "Already scanning");
            }
            return;
        }

        // Create the PendingIntent to deliver results to our BleScanReceiver
        Intent intent = new Intent(this, BleScanReceiver.class);
        intent.setAction(BleScanReceiver.ACTION_LE_SCAN_RESULT);
        // Request code 0 and the fixed action give the same PendingIntent identity on every call,
        // which is how stopScan matches the running scan. Mutable, so the scan results the system
        // fills in reach the receiver.
        scanPendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Build the scan filters
        List<ScanFilter> filters = new ArrayList<>();
        // With no stored UUIDs, or none that are valid, the filter list stays empty.
        if (serviceUuidsMap != null) {
            debugLog("Adding Filter uuids");
            for (String uuidString : serviceUuidsMap.keySet()) {
                String fullUuidString = convert16BitUuidTo128Bit(uuidString);
                // Skip entries that are not valid 16-bit UUIDs
                if (fullUuidString.isEmpty()) {
                    continue;
                }
                UUID fullUuid = UUID.fromString(fullUuidString);
                ParcelUuid serviceUuid = new ParcelUuid(fullUuid);
                // An empty data value and a null mask match any service-data payload under this
                // UUID, so a device is matched by carrying service data for the UUID.
                ScanFilter filter = new ScanFilter.Builder().setServiceData(serviceUuid, new byte[0], null).build();
                filters.add(filter);
                debugLog("Filter service data: " + uuidString);
            }
        }

        // --- Scan Settings ---
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();

        // Start the scan
        try {
            // Results reach BleScanReceiver through the PendingIntent rather than through a
            // callback object.
            bluetoothLeScanner.startScan(filters, settings, scanPendingIntent);
            isScanning = true;
            debugLog("BLE scan started with PendingIntent");
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException during BLE scan: " + e.getMessage());
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException during BLE scan: " + e.getMessage());
        }
    }

    private void wakeAppFromBackground(String trigger) {
        if (isAppVisiblyInForeground()) {
            debugLog("Ignoring wakeAppFromBackground while app is foregrounded");
        }
    }

    // Not in use.
    private void sendPeriodicBackgroundScanningMetrics() {
        return;
    }

    private void stopBLEScan() {
        // All three must hold; without scanPendingIntent there is nothing to pass to stopScan.
        if (bluetoothLeScanner == null || !isScanning || scanPendingIntent == null) {
            return;
        }

        debugLog("Stopping BLE scan");
        isScanning = false;
        bluetoothLeScanner.stopScan(scanPendingIntent);
    }

    /**
     * IMPORTANCE_FOREGROUND_SERVICE does not count here, so this service alone keeping the app up
     * leaves it backgrounded.
     */
    private boolean isAppVisiblyInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Returns "" for anything that is not exactly four characters accepted by parseInt in base 16,
     * and startBLEScan treats "" as invalid.
     */
    public static String convert16BitUuidTo128Bit(String uuid16) {
        // Check if the input is a valid 16-bit UUID (4 hex characters)

        if (uuid16 == null || uuid16.length() != 4) {
            debugLog("convert16BitUuidTo128Bit Invalid 16-bit UUID format Must be 4 characters.");
            return "";
        }

        try {
            // Input such as "12G4" throws and returns ""; the parsed value itself is discarded.
            Integer.parseInt(uuid16, 16); // Checks if it's a valid hex string
        } catch (NumberFormatException e) {
            debugLog("convert16BitUuidTo128Bit Invalid 16-bit UUID format error: " + e.getMessage());
            return "";
        }

        // Places the uppercased digits into the Bluetooth base UUID: "abcd" becomes
        // "0000ABCD-0000-1000-8000-00805f9b34fb".
        return String.format("0000%s-0000-1000-8000-00805f9b34fb", uuid16.toUpperCase());
    }

    private void saveServiceUuids(ArrayList<String> uuids) {

        // A new map replaces the old one, so the list from the intent drops any restored entries.
        // It is filled before it replaces the old one, so a scan step on the handler thread never
        // iterates a map being filled.
        Map<String, Boolean> map = new HashMap<>();
        debugLog("Received service UUIDs from intent:");
        for (String uuid : uuids) {
            map.put(uuid, true);
            debugLog(uuid);
        }
        serviceUuidsMap = map;
        persistServiceUuids();
    }

    /**
     * Overload for the set read from SharedPreferences. It rebuilds the map and writes the same
     * set back.
     */
    private void saveServiceUuids(Set<String> uuids) {

        Map<String, Boolean> map = new HashMap<>();
        debugLog("Received service UUIDs from storage:");
        for (String uuid : uuids) {
            map.put(uuid, true);
            debugLog(uuid);
        }
        serviceUuidsMap = map;
        persistServiceUuids();
    }

    private void persistServiceUuids() {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Writes the map's key set; apply saves asynchronously.
        editor.putStringSet(KEY_SERVICE_UUIDS, serviceUuidsMap.keySet());
        editor.apply();
    }

    private void restoreServiceUuids() {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // The null default separates a list that was never saved from a saved empty set, which
        // yields an empty map.
        Set<String> uuids = prefs.getStringSet(KEY_SERVICE_UUIDS, null);
        if (uuids != null) {
            saveServiceUuids(uuids);
        } else {
            debugLog("No saved service UUIDs found.");
        }
    }

    private static void debugLog(String logMessage) {
        if (debugMode) {
            Log.d(TAG, logMessage);
        }
    }
}
