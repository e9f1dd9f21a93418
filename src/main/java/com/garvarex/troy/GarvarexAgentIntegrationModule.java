/*
 * Forwards an action plus typed extras from JavaScript as an explicit broadcast to a fixed
 * receiver class in a separate agent package. sendIntentToAgent validates the action and copies
 * each {key, value} entry into the Intent according to the value's type. It then sends the
 * broadcast from the application context, resolving the Promise, or rejecting it on bad input or a
 * send failure.
 */
package com.garvarex.troy;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

class GarvarexAgentIntegrationModule extends ReactContextBaseJavaModule {
    private final String SAMTAG = "SAM.AgentIntegration";

    public GarvarexAgentIntegrationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "GarvarexAgentIntegration";
    }

    @ReactMethod
    public void sendIntentToAgent(String action, ReadableArray extras, Promise promise) {
        Log.i(SAMTAG, "sending driver metadata to Agent app: " + action);
        if (action == null || action.isEmpty()) {
            promise.reject(new JSApplicationIllegalArgumentException("Invalid Action: " + action + "."));
            return;
        }

        Intent intent = new Intent(action);
        // Setting the component makes the broadcast explicit, so only that receiver class in that
        // package gets it.
        intent.setComponent(new ComponentName("com.garvarex.mdm.agent", "com.garvarex.mdm.agent.DriverAppReceiver"));
        if (extras != null) {
            // Each array element must be a map with a string "key" and a "value". Numbers are
            // boxed as Double, so a value of 42 arrives as 42.0. Any other value type, including
            // null, rejects and returns before the broadcast, discarding extras already copied.
            for (int i = 0; i < extras.size(); i++) {
                ReadableMap extraMap = extras.getMap(i);
                String key = extraMap.getString("key");
                ReadableType extraValueType = extraMap.getType("value");

                switch (extraValueType) {
                    case Boolean:
                        intent.putExtra(key, extraMap.getBoolean("value"));
                        break;
                    case Number:
                        intent.putExtra(key, Double.valueOf(extraMap.getDouble("value")));
                        break;
                    case String:
                        intent.putExtra(key, extraMap.getString("value"));
                        break;
                    default:
                        promise.reject(new JSApplicationIllegalArgumentException("Extra type for " + key + " not supported."));
                        return;
                }
            }
        }

        try {
            getReactApplicationContext().sendBroadcast(intent);
            promise.resolve(null);
        } catch (Exception e) {
            Log.e(SAMTAG, "failed to send intent to agent: " + e.getMessage());
            promise.reject(e);
        }
    }
}
