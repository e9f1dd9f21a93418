/*
 * Starts and stops the background BLE scanning service from JavaScript. startBLEBackgroundService
 * packs credentials, ids, the endpoint and an optional list of UUID strings into an Intent, and
 * startServiceWithRetry tries to start the service, rescheduling itself on a private HandlerThread
 * with exponential backoff whenever startService throws. The static serviceLock and
 * isServiceRunning are shared by all instances, so only one start goes through until tearDown
 * clears the flag. tearDown also quits and joins the handler thread, after which no more retries
 * can be scheduled; stopBLEService stops the service and then tears down.
 */
package com.garvarex.troy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;

public class BLEBackgroundModule extends ReactContextBaseJavaModule {
    public static final String TAG = "BLEBackgroundModule";
    /**
     * Attempts are counted from 0, so there are at most six startService calls in total: the first
     * plus five retries.
     */
    private static final int MAX_RETRIES = 5;
    private static final long INITIAL_RETRY_DELAY = 1000; // 1 second
    /**
     * Static, so every module instance shares it; it guards the check and set of isServiceRunning.
     */
    public static final Object serviceLock = new Object();
    /**
     * Set when startService returns without throwing and cleared by tearDown; nothing else here
     * changes it.
     */
    public static boolean isServiceRunning = false;

    private final ReactApplicationContext reactContext;
    /**
     * Looper thread created with the module; delayed retries run on it, so the caller's thread is
     * not held while waiting.
     */
    private HandlerThread handlerThread; 
    private Handler retryHandler; 
    /**
     * Holds the most recently scheduled retry so a successful start can remove it.
     */
    private Runnable retryRunnable; 

    public BLEBackgroundModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // The thread is started here, so retryHandler can be used from the first call until
        // tearDown sets both to null.
        this.handlerThread = new HandlerThread("BLEBackgroundModule");
        this.handlerThread.start();
        this.retryHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public String getName() {
        return "BLEBackgroundModule";
    }

    @ReactMethod
    public void startBLEBackgroundService(final String authToken, final String csrfToken, final double driverId, final double orgId, final String deviceUuid, final String graphqlEndpoint, final ReadableArray serviceUuids) {
        ReactApplicationContext context = getReactApplicationContext();
        if (context == null) {
            Log.e(TAG, "React Context is null, cannot start service");
            return;
        }
    
        Intent serviceIntent = new Intent(context, BLEBackgroundService.class);
        serviceIntent.putExtra(BLEBackgroundService.EXTRA_AUTH_COOKIE, authToken);
        serviceIntent.putExtra(BLEBackgroundService.EXTRA_CSRF_TOKEN, csrfToken);
        // JavaScript numbers arrive as doubles and the cast truncates toward zero, e.g. 42.0
        // becomes 42; the service treats -1 as a missing id.
        serviceIntent.putExtra(BLEBackgroundService.EXTRA_DRIVER_ID, (long)driverId);
        serviceIntent.putExtra(BLEBackgroundService.EXTRA_ORG_ID, (long)orgId);
        serviceIntent.putExtra(BLEBackgroundService.EXTRA_DEVICE_UUID, deviceUuid);
        serviceIntent.putExtra(BLEBackgroundService.EXTRA_GRAPHQL_ENDPOINT, graphqlEndpoint);
        // A null array leaves the extra out entirely, while an empty array sends an empty list.
        if (serviceUuids != null) {
            ArrayList<String> serviceUuidsArrayList = new ArrayList<String>();
            // Copy the UUID strings into a list, skipping entries that can't be read
            for (int i = 0; i < serviceUuids.size(); i++) {
                // An entry that throws IllegalArgumentException is logged and skipped, so the list
                // can be shorter than the array.
                try {
                    String uuid = serviceUuids.getString(i);
                    serviceUuidsArrayList.add(uuid);
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "Invalid UUID format: " + e);
                }
            }
            Bundle bundle = new Bundle();
            // ArrayList is Serializable, which lets the whole list travel in the Intent under the
            // "serviceUuids" key.
            bundle.putSerializable("serviceUuids", serviceUuidsArrayList);
            serviceIntent.putExtras(bundle);
        }
    
        Log.i(TAG, "Starting BLEBackgroundService");
        // The first attempt runs on the caller's thread; every retry runs on the handler thread.
        startServiceWithRetry(serviceIntent, 0);
    }
    

    private void startServiceWithRetry(Intent serviceIntent, int retryCount) {
        // The whole attempt, including scheduling the next retry, happens under the lock, so two
        // concurrent starts cannot both reach startService.
        synchronized (serviceLock) {
            // A second request while the flag is set is dropped, so the extras from the first
            // request stay in effect.
            if (isServiceRunning) {
                Log.w(TAG, "BLEBackgroundService is already running.  Ignoring request.");
                return;
            }
            try {
                ReactApplicationContext context = getReactApplicationContext();
                if (context == null) {
                    Log.e(TAG, "React Context is null, cannot start service");
                    return;
                }

                Log.w(TAG, "startService");
                context.startService(serviceIntent);
                isServiceRunning = true;

                // Cancel any pending retries now that the service has started
                if (retryHandler != null) {
                    // removeCallbacksAndMessages(null) clears everything still queued on the
                    // handler, including retries that retryRunnable no longer points to.
                    retryHandler.removeCallbacks(retryRunnable);
                    retryHandler.removeCallbacksAndMessages(null);
                }
        
            } catch (Exception e) {
                Log.e(TAG, "Error starting BLEBackgroundService (attempt " + (retryCount + 1) + "): ", e);

                // After tearDown the handler is null, so a failure at that point ends without a
                // retry.
                if (retryHandler == null) {
                    Log.e(TAG, "Error BLEBackgroundService retryHandler null");
                    return;
                }
        
                // Delays grow from retryCount: 0 to 4 schedule waits of 1, 2, 4, 8 and 16 seconds,
                // 31 seconds in all, and a failure at retryCount 5 gives up.
                if (retryCount < MAX_RETRIES) {
                    long delay = calculateRetryDelay(retryCount);
                    Log.i(TAG, "Retrying in " + delay + " milliseconds...");
                    retryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The captured Intent is reused unchanged; only the count grows, which
                            // lengthens the next delay and moves toward the cap.
                            startServiceWithRetry(serviceIntent, retryCount + 1);
                        }
                    };
                    retryHandler.postDelayed(retryRunnable, delay);
                } else {
                    Log.e(TAG, "Max retries reached. Giving up on starting BLEBackgroundService.");
                    // This branch normally runs on the handler thread itself, which is why
                    // tearDown skips joining when it is called from that thread.
                    tearDown();
                }
            }
        }
    }
    
    @ReactMethod
    public void stopBLEService() {
        ReactApplicationContext context = getReactApplicationContext();
        if (context == null) {
            Log.e(TAG, "React Context is null, cannot stop service");
            return;
        }
        Intent serviceIntent = new Intent(context, BLEBackgroundService.class);
        // The stop request is sent whether or not this module started the service.
        context.stopService(serviceIntent);
        Log.i(TAG, "BLEService stopped");
        tearDown();
    }

    public void tearDown() {
        // Cleared before the early return, so a later start is allowed even when the handler
        // thread is already gone.
        isServiceRunning = false;

        // Guard against calling functions on handlerThread if already torn down
        if (handlerThread == null) {
            return;
        }

        // Stop the handler thread
        handlerThread.quitSafely();

        // Make sure we don't stop the handler thread before it's done
        try {
            // A thread can't wait for itself to finish
            if (Thread.currentThread() != handlerThread) {
                // quitSafely lets messages that are already due finish and drops delayed ones, so
                // this join returns once those have run.
                handlerThread.join();
            }
            // Nulling both marks the module as torn down; if the join is interrupted they stay
            // set, and a later tearDown quits and joins again.
            handlerThread = null;
            retryHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    
    }
    

    /**
     * The shift gives 2^retryCount, so retryCount 3 yields 8 × 1000 = 8000 ms; callers here pass
     * only 0 to 4, so no overflow occurs.
     */
    private long calculateRetryDelay(int retryCount) {
        // Exponential backoff: 2^retryCount * INITIAL_RETRY_DELAY
        return (1L << retryCount) * INITIAL_RETRY_DELAY;
    }
}
