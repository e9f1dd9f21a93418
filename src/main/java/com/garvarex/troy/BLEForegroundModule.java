/*
 * Exposes to React Native JavaScript a call to start BLEForegroundService and a call to stop it.
 * Starting puts the given UUID strings into the intent's "serviceUuids" extra and passes the
 * intent to startServiceWithRetry. If the start fails, that method reschedules itself on a private
 * HandlerThread, doubling the delay each time. The static isServiceRunning flag, guarded by
 * serviceLock, is shared with the service. This module sets it after a successful start and the
 * service clears it in onDestroy, so a second start request is ignored until the service is
 * destroyed.
 */
package com.garvarex.troy;

import android.app.ActivityManager;
import android.content.Context;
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

public class BLEForegroundModule extends ReactContextBaseJavaModule {
    public static final String TAG = "BLEForegroundModule";
    private static final long INITIAL_RETRY_DELAY = 1000; // 1 second
    private static final int MAX_RETRIES = 5;
    /**
     * Runs the delayed retries off the calling thread. It is started in the constructor and quit
     * by tearDown, after which both it and retryHandler are null.
     */
    private HandlerThread handlerThread;
    private Handler retryHandler;
    private final ReactApplicationContext reactContext;
    private Runnable retryRunnable;
    /**
     * Shared with BLEForegroundService: every read or write of isServiceRunning in either class
     * happens while holding this lock.
     */
    public static final Object serviceLock = new Object();
    /**
     * True from a successful startForegroundService call until the service's onDestroy sets it
     * back to false.
     */
    public static boolean isServiceRunning = false;

    public BLEForegroundModule(ReactApplicationContext context) {
        super(context);
        this.handlerThread = new HandlerThread(TAG);
        this.reactContext = context;
        // The thread must be started before getLooper is called on the next line to build the
        // retry Handler.
        this.handlerThread.start();
        this.retryHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public String getName() {
        // JavaScript finds this module by this name.
        return TAG;
    }

    @ReactMethod
    public void startBLEForegroundService(ReadableArray serviceUuids) {
        ReactApplicationContext currentContext = getReactApplicationContext();
        if (currentContext == null) {
            Log.e(TAG, "React Context is null, cannot start service");
            return;
        }

        Intent serviceIntent = new Intent(currentContext, BLEForegroundService.class);

        // A null array leaves the intent without extras, so the service keeps the UUIDs it last
        // persisted.
        if (serviceUuids != null) {
            ArrayList<String> uuidList = new ArrayList<>();
            for (int i = 0; i < serviceUuids.size(); i++) {
                try {
                    uuidList.add(serviceUuids.getString(i));
                } catch (IllegalArgumentException e) {
                    // An entry that getString rejects is logged and skipped, and the remaining
                    // entries are still sent.
                    Log.d(TAG, "Invalid UUID format: " + e);
                }
            }
            Bundle extras = new Bundle();
            // ArrayList is Serializable, and BLEForegroundService reads this same key back with
            // getSerializable.
            extras.putSerializable("serviceUuids", uuidList);
            serviceIntent.putExtras(extras);
        }

        // The first attempt has retry count 0, so the first failure waits calculateRetryDelay(0) =
        // 1000 ms.
        startServiceWithRetry(serviceIntent, 0);
    }

    /**
     * Called first from startBLEForegroundService and later from retryRunnable on the handler
     * thread. Each whole attempt runs under serviceLock, so it cannot interleave with the service
     * clearing isServiceRunning.
     */
    private void startServiceWithRetry(final Intent serviceIntent, final int retryCount) {
        synchronized (serviceLock) {
            if (isServiceRunning) {
                Log.w(TAG, "BLEForegroundService is already running.  Ignoring request.");
                return;
            }

            // Check if app is in visible foreground state (required for Android 14+)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Returns without scheduling a retry, so a request made while the app is not
                // visible has no effect, even after the app returns to the foreground.
                if (!isAppVisiblyInForeground()) {
                    Log.w(TAG,
                            "Cannot start BLE foreground service: app is not in foreground (required for Android 14+)");
                    return;
                }
            }

            try {
                Context currentContext = getReactApplicationContext();
                if (currentContext == null) {
                    Log.e(TAG, "React Context is null, cannot start service");
                    return;
                }
                currentContext.startForegroundService(serviceIntent);
                isServiceRunning = true;
                // remove any pending retry Runnable
                if (retryHandler != null) {
                    // removeCallbacksAndMessages(null) drops every item still queued on
                    // retryHandler, not only retryRunnable.
                    retryHandler.removeCallbacks(retryRunnable);
                    retryHandler.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error starting BLEForegroundService (attempt " + (retryCount + 1) + "): ", e);
                // retryHandler is null once tearDown has run, so failures after stopBLEService or
                // after giving up are logged and not retried.
                if (retryHandler == null) {
                    Log.e(TAG, "Error BLEForegroundService retryHandler null");
                    return;
                }
                // With MAX_RETRIES at 5, retries 1 through 5 are scheduled after 1, 2, 4, 8 and 16
                // seconds, for up to six attempts in all; a failure at retry count 5 gives up.
                if (retryCount < MAX_RETRIES) {
                    long delay = calculateRetryDelay(retryCount);
                    Log.i(TAG, "Retrying in " + delay + " milliseconds...");
                    // The runnable keeps the same intent with the count incremented and re-enters
                    // this method, which takes serviceLock again on the handler thread.
                    retryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            startServiceWithRetry(serviceIntent, retryCount + 1);
                        }
                    };
                    retryHandler.postDelayed(retryRunnable, delay);

                } else {
                    Log.e(TAG, "Max retries reached. Giving up on starting BLEForegroundService.");
                    // Quits the retry thread and nulls the handler, so every later failure in this
                    // module instance is logged without a retry.
                    tearDown();
                }
            }
        }
    }

    @ReactMethod
    public void stopBLEService() {
        Context currentContext = getReactApplicationContext();
        if (currentContext == null) {
            Log.e(TAG, "React Context is null, cannot stop service");
            return;
        }
        Intent serviceIntent = new Intent(currentContext, BLEForegroundService.class);
        // Stopping does not clear isServiceRunning here; the service's onDestroy clears it.
        currentContext.stopService(serviceIntent);
        Log.i(TAG, "BLEService stopped");
        tearDown();
    }

    /**
     * Only IMPORTANCE_FOREGROUND counts as visible, read as the process-wide importance from
     * getMyMemoryState; activityManager is fetched only to check that the system service is
     * available.
     */
    private boolean isAppVisiblyInForeground() {
        Context currentContext = getReactApplicationContext();
        if (currentContext == null) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) currentContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public void tearDown() {
        if (this.handlerThread == null) {
            return;
        }
        // quitSafely lets messages that are already due run and drops delayed ones, then join
        // waits for the thread to end before the references are cleared; called on that thread
        // itself (the last retry giving up), it does not wait for itself.
        this.handlerThread.quitSafely();
        try {
            if (Thread.currentThread() != this.handlerThread) {
                this.handlerThread.join();
            }
            this.handlerThread = null;
            this.retryHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private long calculateRetryDelay(int retryCount) {
        // Doubles with each retry: retryCount 3 gives 1000 × 8 = 8000 ms.
        return INITIAL_RETRY_DELAY * (1L << retryCount);
    }

}
