/*
 * Exposes to JavaScript a check of whether the app is exempt from battery optimizations, plus a
 * generic activity launcher. startActivity turns an options map into an Intent: a required action,
 * then an optional data URI, caller flags plus a forced new-task flag, and flat extras, and
 * launches it from the application context. Each method settles its Promise once, resolving on
 * success and rejecting with an error code when input is missing or the system call throws. The
 * listener methods keep no state and only log.
 */
package com.garvarex.troy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

public class IntentLauncherModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    private static final String TAG = "IntentLauncher";

    public IntentLauncherModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "IntentLauncher";
    }

    /**
     * Resolves true when the system reports this package as exempt from battery optimizations and
     * false otherwise. A failure looking up PowerManager or querying it becomes an ERROR rejection
     * carrying the exception message.
     */
    @ReactMethod
    public void isIgnoringBatteryOptimizations(Promise promise) {
        try {
            PowerManager pm = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
            boolean isIgnoring = pm.isIgnoringBatteryOptimizations(reactContext.getPackageName());
            promise.resolve(isIgnoring);
        } catch (Exception e) {
            Log.e(TAG, "Error checking battery optimization status", e);
            promise.reject("ERROR", "Error checking battery optimization status: " + e.getMessage());
        }
    }

    /**
     * Only logs. No listener registry is kept, so this and removeListeners change nothing.
     */
    @ReactMethod
    public void addListener(String eventName) {
        Log.d(TAG, "Adding listener: " + eventName);
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        Log.d(TAG, "Removing listeners: " + count);
    }

    @ReactMethod
    public void startActivity(ReadableMap options, Promise promise) {
        try {
            if (options == null) {
                Log.e(TAG, "startActivity called with null options");
                promise.reject("INTENT_ERROR", "Options cannot be null");
                return;
            }

            Intent intent = new Intent();
            
            // Set action
            if (options.hasKey("action")) {
                // Action is the one required key. The else branch rejects with INTENT_ERROR and
                // returns before anything is launched.
                String action = options.getString("action");
                Log.d(TAG, "Setting intent action: " + action);
                intent.setAction(action);
            } else {
                Log.e(TAG, "No action specified in options");
                promise.reject("INTENT_ERROR", "No action specified");
                return;
            }

            // Set data if provided
            if (options.hasKey("data")) {
                String data = options.getString("data");
                Log.d(TAG, "Setting intent data: " + data);
                // The string is parsed as a URI without validation; for example "tel:123" becomes
                // a Uri with scheme tel.
                intent.setData(Uri.parse(data));
            }

            // Set flags if provided
            if (options.hasKey("flags")) {
                int flags = options.getInt("flags");
                Log.d(TAG, "Setting intent flags: " + flags);
                // addFlags ORs the caller's bits in, so the new-task flag added next is kept
                // alongside them. That flag is always forced because the launch goes through the
                // application context rather than an Activity.
                intent.addFlags(flags);
            }

            // Always add FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d(TAG, "Added FLAG_ACTIVITY_NEW_TASK");

            // Add any extras if provided
            if (options.hasKey("extras")) {
                ReadableMap extras = options.getMap("extras");
                if (extras != null) {
                    ReadableMapKeySetIterator iterator = extras.keySetIterator();
                    Bundle bundle = new Bundle();
                    while (iterator.hasNextKey()) {
                        String key = iterator.nextKey();
                        ReadableType type = extras.getType(key);
                        Log.d(TAG, "Processing extra: " + key + " of type: " + type);
                        
                        // Only string, number and boolean values are copied. Nulls, nested maps
                        // and arrays fall through the switch and are dropped silently. Numbers
                        // always become doubles, so {"count": 3} arrives as putDouble("count",
                        // 3.0).
                        switch (type) {
                            case String:
                                bundle.putString(key, extras.getString(key));
                                break;
                            case Number:
                                bundle.putDouble(key, extras.getDouble(key));
                                break;
                            case Boolean:
                                bundle.putBoolean(key, extras.getBoolean(key));
                                break;
                        }
                    }
                    // All extras are attached in one call, so an empty extras map still attaches
                    // an empty Bundle.
                    intent.putExtras(bundle);
                }
            }

            Log.i(TAG, "Starting activity with action: " + intent.getAction());
            reactContext.startActivity(intent);
            Log.i(TAG, "Activity started successfully");
            // Resolves once startActivity returns, meaning the system accepted the Intent, not
            // that the target did anything.
            promise.resolve(null);
        } catch (Exception e) {
            String errorMessage = "Error launching intent: " + e.getMessage();
            Log.e(TAG, errorMessage, e);
            // Covers failures such as no matching activity or a value of the wrong type in
            // options, and passes the original exception along as the cause.
            promise.reject("INTENT_ERROR", errorMessage, e);
        }
    }
}
