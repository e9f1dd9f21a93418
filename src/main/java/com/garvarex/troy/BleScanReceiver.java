/*
 * Receives the broadcasts sent by BLEForegroundService's PendingIntent scan and checks each
 * reported device's service data against the UUIDs the service persisted. onReceive drops other
 * actions, missing extras and scan errors, then hands the result list to processScanResults. That
 * method reloads the UUID set from SharedPreferences for each batch and passes it to
 * onDiscoveredPeripheral once per result. The receiver keeps no state between broadcasts; the
 * shared preference file is its only link to the service.
 */
package com.garvarex.troy;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BleScanReceiver extends BroadcastReceiver {
    private static final String TAG = "BleScanReceiver";
    private static final boolean debugMode = false;
    /**
     * Must equal the action set on the scan PendingIntent in BLEForegroundService.startBLEScan.
     */
    public static final String ACTION_LE_SCAN_RESULT = "com.garvarex.troy.ACTION_LE_SCAN_RESULT";
    public static final String EXTRA_ERROR_CODE = "error_code";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            debugLog("Received intent with null action");
            return;
        }

        if (!action.equals(ACTION_LE_SCAN_RESULT)) {
            debugLog("Received unexpected action: " + action);
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            debugLog("Received intent with null extras");
            return;
        }

        // Check for an error code first
        int errorCode = bundle.getInt(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
        if (errorCode != -1) {
            Log.e(TAG, "BLE Scan Failed with error code: " + errorCode);
            return;
        }

        // Extract the list of scan results
        List<ScanResult> results = bundle.getParcelableArrayList(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        if (results != null && !results.isEmpty()) {
            debugLog("Received " + results.size() + " scan results");
            processScanResults(context, results);
        }
    }

    private void processScanResults(Context context, List<ScanResult> results) {
        Log.d(TAG, "Processing " + results.size() + " scan results");

        // Check against app-specific service UUIDs
        Map<String, Boolean> serviceUuidsMap = loadServiceUuids(context);
        for (ScanResult result : results) {
            onDiscoveredPeripheral(result, serviceUuidsMap);
        }
    }

    private void onDiscoveredPeripheral(ScanResult result, Map<String, Boolean> filterUuidsMap) {
        debugLog("onDiscoveredPeripheral");

        BluetoothDevice device = result.getDevice();
        if (device == null) {
            debugLog("onDiscoveredPeripheral: device is null");
            return;
        }

        debugLog("DiscoverPeripheral: " + device.getAddress() + ", Name: " + device.getName());

        // A result without an advertisement record has no service data to match.
        Map<ParcelUuid, byte[]> serviceData = result.getScanRecord() != null ? result.getScanRecord().getServiceData() : null;
        if (serviceData != null && !serviceData.isEmpty()) {
            for (Map.Entry<ParcelUuid, byte[]> entry : serviceData.entrySet()) {
                ParcelUuid parcelUuid = entry.getKey();

                // A key of "0000abcd-0000-1000-8000-00805f9b34fb" becomes "ABCD".
                String serviceDataUuid = convert128BitUuidTo16Bit(parcelUuid.toString());

                // containsKey compares exactly, so a stored key matches only when it is written in
                // uppercase; an empty map matches nothing.
                if (filterUuidsMap != null && filterUuidsMap.containsKey(serviceDataUuid)) {
                    debugLog("filterUuid " + serviceDataUuid);
                    debugLog("Found matching device: " + device.getAddress() + " with UUID: " + serviceDataUuid);
                } else {
                    debugLog("No match for " + serviceDataUuid);
                }
            }
        }
    }

    /**
     * Always returns a map, which is empty when nothing was saved.
     */
    private Map<String, Boolean> loadServiceUuids(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(BLEForegroundService.PREF_NAME, Context.MODE_PRIVATE);
        Set<String> uuids = prefs.getStringSet(BLEForegroundService.KEY_SERVICE_UUIDS, null);
        Map<String, Boolean> uuidMap = new HashMap<>();
        if (uuids != null) {
            debugLog("Loaded service UUIDs from storage:");
            for (String uuid : uuids) {
                uuidMap.put(uuid, true);
                debugLog(uuid);
            }
        } else {
            debugLog("No saved service UUIDs found.");
        }
        return uuidMap;
    }

    /**
     * Returns the characters at indices 4 to 7 of a valid UUID string, uppercased, and returns ""
     * for null or unparsable input.
     */
    public static String convert128BitUuidTo16Bit(String uuid128) {
        if (uuid128 == null) {
            return "";
        }

        // Validate if the input is a valid 128-bit UUID
        try {
            // Used only to validate the string; the parsed UUID is discarded.
            UUID.fromString(uuid128);
        } catch (IllegalArgumentException e) {
            debugLog("convert128BitUuidTo16Bit UUID.fromString error: " + e.getMessage());
            return "";
        }

        if (uuid128.substring(4, 8).isEmpty()) {
            debugLog("convert128BitUuidTo16Bit Invalid substring error");
            return "";
        }

        // Extract the 16-bit representation (characters from position 4 to position 8)
        return uuid128.substring(4, 8).toUpperCase(); // Convert to uppercase as per typical BLE conventions
    }

    private static void debugLog(String logMessage) {
        if (debugMode) {
            Log.d(TAG, logMessage);
        }
    }

}
