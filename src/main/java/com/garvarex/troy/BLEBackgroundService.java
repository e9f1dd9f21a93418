/*
 * Runs an Android Service that scans in low-power mode for BLE devices advertising one 16-bit
 * service UUID and reports each sighting, with the phone's last known location, to a GraphQL
 * endpoint. onCreate obtains the scanner and the location client; onStartCommand reads credentials
 * and ids from the Intent, wipes the per-device last-seen store and starts the scan only if every
 * value is present. Each scan result passes a ten-minute per-address throttle kept in
 * SharedPreferences and is captured as a BleObservation. Once a non-null last location arrives, it
 * triggers two asynchronous OkHttp POSTs, one for the location and one for the advertisement, both
 * sending the same cookie, CSRF and client headers. onDestroy stops the scan.
 */
package com.garvarex.troy;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLEBackgroundService extends Service {

    private static final String TAG = "BLEBackgroundService";

    // Constants for Intent extras
    public static final String EXTRA_AUTH_COOKIE = "auth_cookie";
    public static final String EXTRA_CSRF_TOKEN = "csrf_token";
    public static final String EXTRA_DRIVER_ID = "driver_id";
    public static final String EXTRA_ORG_ID = "org_id";
    public static final String EXTRA_DEVICE_UUID = "device_uuid";
    public static final String EXTRA_GRAPHQL_ENDPOINT = "graphql_endpoint";


    /**
     * Filled from the start Intent on each onStartCommand; scanning starts only when all are
     * present, and both upload methods read them when they build their requests.
     */
    private String authCookie;
    private String csrfToken;
    private long driverId;
    private long orgId;
    private String deviceUuid;
    private String graphqlEndpoint;
    private FusedLocationProviderClient fusedLocationClient;
    private static final String TARGET_UUID = "FCE5";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * 600000 ms; a device address is handled at most once per interval, counted from the last time
     * a location was found for it.
     */
    private static final long SCAN_INTERVAL_MS = TimeUnit.MINUTES.toMillis(10);
    /**
     * Keys are device addresses and values are the wall-clock ms at which the device was last
     * uploaded; the store is emptied on every start.
     */
    private SharedPreferences sharedPreferences; // To store when MAC was last seen

    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * Stops a second startScan when another start command arrives while a scan is running;
     * onDestroy and a scan failure reset it.
     */
    private boolean isScanning = false;

    /**
     * One client serves both uploads; the ten-second limits apply to connect, read and write
     * separately.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Snapshot of one scan result taken in the callback, so the upload uses scan-time values
     * rather than the values current when the location arrives.
     */
    private static class BleObservation {
        final long observationTimeMs;
        final String deviceAddress;
        final String advPacketVerbatim;
        final int rssi;
        /**
         * null stands for "not reported"; uploadAdvertisement turns null into txPowerIsInvalid and
         * sends 0 for it.
         */
        final Integer txPowerDbm;

        BleObservation(long observationTimeMs, String deviceAddress, String advPacketVerbatim, int rssi, Integer txPowerDbm) {
            this.observationTimeMs = observationTimeMs;
            this.deviceAddress = deviceAddress;
            this.advPacketVerbatim = advPacketVerbatim;
            this.rssi = rssi;
            this.txPowerDbm = txPowerDbm;
        }
    }


    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Check if we've seen this MAC before and "organically" limit to scanning 1x10m
            String deviceAddress = result.getDevice().getAddress();
            Log.i(TAG, "onScanResult " + deviceAddress);
            // An address never stored reads as 0, so timeDiff equals the current epoch time and is
            // far above the interval; after the store is cleared, every device passes once.
            long lastSeenTime = sharedPreferences.getLong(deviceAddress, 0);
            long timeDiff = System.currentTimeMillis() - lastSeenTime;
            
            // With a last upload at T, a result at T + 4 min gives 240000 < 600000 and is skipped,
            // while one at T + 11 min is handled; since the time is written only when a location
            // is found, devices without one are not throttled.
            if (timeDiff < SCAN_INTERVAL_MS) {
                Log.i(TAG, "skipped onScanResult " + deviceAddress + " (timeDiff: " + timeDiff + "ms)");
                return;
            }
            Log.i(TAG, "onScanResult " + deviceAddress + " (timeDiff: " + timeDiff + "ms)");

            if (result.getDevice() != null) {
                // The raw advertisement bytes are kept unchanged as single-line Base64.
                String verbatim = Base64.encodeToString(result.getScanRecord().getBytes(), Base64.NO_WRAP);
                // Converts the result's boot-relative timestamp to epoch ms by subtracting its
                // age, elapsed-realtime ns minus result ns divided by 10^6, from the wall clock; a
                // result 250 ms old at wall time W gives W − 250.
                long tsUnixMs = System.currentTimeMillis() - ((SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos())/1000000);
                // getTxPowerLevel returns Integer.MIN_VALUE when the record has no tx power, and
                // that case is stored as null.
                BleObservation observation = new BleObservation(
                    tsUnixMs,
                    result.getDevice().getAddress(), 
                    verbatim,
                    result.getRssi(), 
                    result.getScanRecord().getTxPowerLevel() != Integer.MIN_VALUE ? Integer.valueOf(result.getScanRecord().getTxPowerLevel()) : null
                );
                // Hands off to an asynchronous lookup; the throttle time is written only in its
                // success path.
                getLocationAndUpload(result, observation, deviceAddress);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Only logged; no rescan is attempted here, but the next start command scans again.
            Log.e(TAG, "Scan failed with error code: " + errorCode);
            isScanning = false;
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // On a device with no Bluetooth adapter the scanner stays null and startScanning returns
        // without scanning.
        if (bluetoothAdapter != null) {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A successful start returns START_STICKY, so the system may recreate the service with a
        // null Intent; with no credentials available it stops itself.
        if (intent == null) {
            Log.e(TAG, "Service started with null intent");
            stopSelf();
            return START_NOT_STICKY;
        }
    
        // Get sharedPreferences for tracking last seen times
        sharedPreferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);

        // Clear sharedPreferences on service start
        Log.i(TAG, "clearing shared preferences");
        // Clearing means each start uploads every device once more regardless of when it was last
        // seen; apply empties the in-memory copy at once and writes to disk in the background.
        sharedPreferences.edit().clear().apply();
        Log.i(TAG, "size of shared preferences: " + sharedPreferences.getAll().size());

        authCookie = intent.getStringExtra(EXTRA_AUTH_COOKIE);
        csrfToken = intent.getStringExtra(EXTRA_CSRF_TOKEN);
        // The -1 defaults mark a missing id for the check below.
        driverId = intent.getLongExtra(EXTRA_DRIVER_ID, -1);
        orgId = intent.getLongExtra(EXTRA_ORG_ID, -1);
        deviceUuid = intent.getStringExtra(EXTRA_DEVICE_UUID);
        graphqlEndpoint = intent.getStringExtra(EXTRA_GRAPHQL_ENDPOINT);

        if (authCookie != null && csrfToken != null && driverId != -1 && orgId != -1 && deviceUuid != null && graphqlEndpoint != null) {
            startScanning();
        } else {
            Log.e(TAG, "Missing required parameters");
            stopSelf();
            return START_NOT_STICKY;
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void startScanning() {
        // Safe to call repeatedly: with no scanner or a scan already running it does nothing.
        if (bluetoothLeScanner == null || isScanning) {
            return;
        }

        List<ScanFilter> filters = new ArrayList<>();
        // Expands the four-hex-digit short UUID into the full 128-bit Bluetooth base UUID, so the
        // filter delivers only devices advertising that service.
        String fullUuidString = "0000" + TARGET_UUID + "-0000-1000-8000-00805F9B34FB";
        ParcelUuid serviceUuid = ParcelUuid.fromString(fullUuidString);
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceUuid(serviceUuid)
                .build();
        filters.add(filter);

        // Low-power mode reports with more delay in exchange for less battery use.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();

        try {
            // startScan can throw, for example SecurityException without permission; the failure
            // is logged, isScanning stays false, and a later start command tries again.
            bluetoothLeScanner.startScan(filters, settings, scanCallback);
            isScanning = true;
            Log.i(TAG, "Started BLE scanning");
        } catch (Exception e) {
            Log.e(TAG, "Failed to start scanning", e);
        }
    }

    private void getLocationAndUpload(ScanResult result, BleObservation observation, String deviceAddress) {
        // A missing location permission surfaces here synchronously as SecurityException, and the
        // device is then logged without a location.
        try {
            // getLastLocation returns a cached location that may be old or null; the listeners
            // below run on the main thread.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(location -> {
                        // A null location uploads nothing and leaves the device unmarked, so its
                        // next result is handled again.
                        if (location != null) {
                            // Update lastSeen time in sharedPreferences after successful scan
                            sharedPreferences.edit().putLong(deviceAddress, System.currentTimeMillis()).apply();

                            logDeviceWithLocation(result, location, "last");
                            // The location's own time is sent as recordedAt, while the
                            // advertisement carries the observation time.
                            uploadLocationToGraphQL(location, location.getTime());
                            uploadAdvertisement(observation);
                        } else {
                            logDeviceWithoutLocation(result);
                        }
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "Error getting last location", e);
                        logDeviceWithoutLocation(result);
                    });
        } catch (SecurityException e) {
            Log.e(TAG, "Location permission missing", e);
            logDeviceWithoutLocation(result);
        }
    }

    private void logDeviceWithLocation(ScanResult result, Location location, String locationLabel) {
        // The age is split into whole minutes and leftover seconds; a location 125000 ms old gives
        // 2 min 5 sec.
        long ageMs = System.currentTimeMillis() - location.getTime();
        long ageMinutes = TimeUnit.MILLISECONDS.toMinutes(ageMs);
        long ageSeconds = TimeUnit.MILLISECONDS.toSeconds(ageMs) % 60;

        Log.i(TAG, String.format(
            "Found device: %s, RSSI: %d, Location (%s): lat=%f, lon=%f, accuracy=%f meters, location age: %d min %d sec",
            result.getDevice().getAddress(),
            result.getRssi(),
            locationLabel,
            location.getLatitude(),
            location.getLongitude(),
            location.getAccuracy(),
            ageMinutes,
            ageSeconds
        ));
    }

    private void logDeviceWithoutLocation(ScanResult result) {
        Log.i(TAG, String.format(
            "Found device: %s, RSSI: %d (no location available)",
            result.getDevice().getAddress(),
            result.getRssi()
        ));
    }

    @Override
    public void onDestroy() {
        // stopScan is called only when a scan was started, and the flag is reset so a later start
        // can scan again.
        if (bluetoothLeScanner != null && isScanning) {
            bluetoothLeScanner.stopScan(scanCallback);
            isScanning = false;
        }
        super.onDestroy();
    }

    /**
     * Sends a one-element gpsLocations array with the driver, org and device ids; the variable
     * names must match those declared in the mutation text below.
     */
    private void uploadLocationToGraphQL(Location location, long recordedAt) {
        try {
            // Create GraphQL variables
            JSONObject variables = new JSONObject();
            variables.put("driverId", driverId);
            variables.put("orgId", orgId);
            variables.put("mobileAppDeviceUuid", deviceUuid);
    
            JSONArray gpsLocations = new JSONArray();
            JSONObject locationObj = new JSONObject();
            locationObj.put("latitude", location.getLatitude());
            locationObj.put("longitude", location.getLongitude());
            locationObj.put("accuracyMeters", location.getAccuracy());
            // Instant.toString gives an ISO-8601 UTC string.
            locationObj.put("recordedAt", Instant.ofEpochMilli(recordedAt).toString());
            // -1 marks a location with no speed.
            locationObj.put("speedMetersPerSecond", location.hasSpeed() ? location.getSpeed() : -1);
    
            gpsLocations.put(locationObj);
            variables.put("gpsLocations", gpsLocations);
    
            // Create GraphQL request
            JSONObject graphQlRequest = new JSONObject();
            graphQlRequest.put("query", "mutation TroyDriverWorkerSafetyUploadDriverGpsLocations($driverId: uint64!, $gpsLocations: [MobileGpsLocation_InputObject!]!, $mobileAppDeviceUuid: string!, $orgId: uint64!) {" +
                    "  uploadDriverGpsLocations(" +
                    "    driverId: $driverId, " +
                    "    gpsLocations: $gpsLocations, " +
                    "    mobileAppDeviceUuid: $mobileAppDeviceUuid, " +
                    "    orgId: $orgId" +
                    "  )" +
                    "}");
            graphQlRequest.put("variables", variables);
    
            // Create OKHTTP request
            Request request = new Request.Builder()
                    .url(graphqlEndpoint)
                    .addHeader("Cookie", authCookie)
                    .addHeader("X-Csrf-Token", csrfToken)
                    .addHeader("X-Garvarex-Client", deviceUuid)
                    .addHeader("Content-Type", "application/json")
                    .post(RequestBody.create(MediaType.parse("application/json"), graphQlRequest.toString()))
                    .build();
    
            // Execute request asynchronously
            httpClient.newCall(request).enqueue(new Callback() {
                // Network errors and timeouts are only logged; nothing is retried.
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Failed to upload location to GraphQL", e);
                }
    
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            Log.i(TAG, "Successfully uploaded location to GraphQL");
                        } else {
                            // The error body is read only for unsuccessful responses.
                            Log.w(TAG, "Failed to upload location to GraphQL. Status: " + 
                                  response.code() + ", Body: " + response.body().string());
                        }
                    } finally {
                        // Closing in finally releases the connection whether or not the body was
                        // read.
                        response.close();
                    }
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create GraphQL request", e);
        }
    }    

    /**
     * Wraps one observation as a batch of one peripheral inside one advertisement and posts it
     * with the same headers as the location upload.
     */
    private void uploadAdvertisement(BleObservation observation) {
        // Create the JSON payload
        JSONObject payload;
        try {
            payload = new JSONObject();
            payload.put("orgId", this.orgId);
            payload.put("mobileAppDeviceUuid", this.deviceUuid);
            JSONArray advertisements = new JSONArray();
            JSONObject advertisement = new JSONObject();
            advertisement.put("emitTime", Instant.ofEpochMilli(observation.observationTimeMs).toString());
            JSONObject advertisementProp = new JSONObject();
            // A zero duration, with one observation and a single offset of 0 below, describes one
            // sighting.
            advertisementProp.put("batchDurationSec", 0);
            JSONArray peripherals = new JSONArray();
            JSONObject peripheral = new JSONObject();
            peripheral.put("lastAdvPacketData", observation.advPacketVerbatim); 
            // The address becomes a number by removing the colons and parsing the rest as hex;
            // "00:00:00:00:01:0A" gives "00000000010A", which is 266.
            peripheral.put("macObserved", Long.parseLong(observation.deviceAddress.replace(":", ""), 16));
            peripheral.put("numTimesObservedDuringBatchPeriod", 1);
            peripheral.put("thirdPartyIntegrationId", 0);
            peripheral.put("uuid", "SERVICE_UUID_CRUX_FCE5");
            // Reads the null that the scan callback stores when no tx power was reported.
            peripheral.put("txPowerIsInvalid", observation.txPowerDbm == null);
            JSONObject observationSeries = new JSONObject();
            JSONArray incrementalObservedAtOffsetDs = new JSONArray();
            incrementalObservedAtOffsetDs.put(0);
            JSONArray incrementalRssiDbm = new JSONArray();
            incrementalRssiDbm.put(observation.rssi);
            JSONArray incrementalTxPowerDbm = new JSONArray();
            incrementalTxPowerDbm.put(observation.txPowerDbm != null ? observation.txPowerDbm : 0);
            // The three series are parallel arrays with one entry each, matched by index.
            observationSeries.put("incrementalObservedAtOffsetDs", incrementalObservedAtOffsetDs);
            observationSeries.put("incrementalRssiDbm", incrementalRssiDbm);
            observationSeries.put("incrementalTxPowerDbm", incrementalTxPowerDbm);
            peripheral.put("observationSeries", observationSeries);
            peripherals.put(peripheral);
            advertisementProp.put("peripherals", peripherals);
            advertisementProp.put("mobileVisibilityState", "MOBILE_VISIBILITY_STATE_BACKGROUND");
            advertisement.put("advertisement", advertisementProp);
            advertisements.put(advertisement);
            payload.put("bleProxiedAdvertisements", advertisements);
        } catch (JSONException e) {
            // Any JSON error aborts without sending anything.
            Log.e(TAG, "Error creating JSON payload", e);
            return;
        }
    
        // Wrap the payload in the required structure
        JSONObject requestBody;
        try {
            requestBody = new JSONObject();
            requestBody.put("query", "mutation TroyGlobalUploadBleProxiedAdvertisements($orgId: uint64!, $mobileAppDeviceUuid: string!, $bleProxiedAdvertisements: [GqlBleProxiedAdvertisement_InputObject!]!) {uploadBleProxiedAdvertisements(orgId: $orgId, mobileAppDeviceUuid: $mobileAppDeviceUuid, bleProxiedAdvertisements: $bleProxiedAdvertisements)}");
            requestBody.put("variables", payload);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON payload", e);
            return;
        }
    
        // Create the OkHttp request
        Request request = new Request.Builder()
                .url(graphqlEndpoint)
                .addHeader("Cookie", authCookie)  // Use the provided authCookie directly as the header value
                .addHeader("X-Garvarex-Client", deviceUuid)
                .addHeader("X-Csrf-Token", csrfToken)
                .post(RequestBody.create(requestBody.toString(), JSON))
                .build();
    
        // Send the request
        httpClient.newCall(request).enqueue(new Callback() {
            // Failures are only logged; nothing is retried.
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Failed to upload BLE advertisements", e);
            }
    
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        Log.i(TAG, "Successfully uploaded BLE advertisements");
                    } else {
                        Log.e(TAG, "Failed to upload BLE advertisements: " + response.code());
                    }
                } finally {
                    // Closing in finally releases the connection on both success and error codes.
                    response.close();
                }
            }
        });
    }

}
