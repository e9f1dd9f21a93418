/*
 * Binds to a data-sharing service in a separate developer-tools package and lets JavaScript write
 * key/value strings to it. init stores its Promise and starts the bind. onServiceConnected wraps
 * the binder and registers this app's package name; only a successful init callback resolves that
 * Promise, sets completedInit and replays the last lifecycle event. set is gated on completedInit,
 * so calls made earlier are answered locally. Errors are reported by resolving with a message
 * string rather than rejecting, so JavaScript must treat a non-null result as failure.
 */
package com.garvarex.troy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.garvarex.devtools.IDataSharingService;
import com.garvarex.devtools.InitCallback;
import com.garvarex.devtools.SetCallback;

class GarvarexDevToolsBindingModule extends ReactContextBaseJavaModule implements ServiceConnection {
    private String SAMTAG = "SAM.DevToolsBinding";
    /**
     * These three fields are the binding state shared by the connection callbacks and set.
     * onServiceDisconnected resets all of them together.
     */
    IDataSharingService dataSharingService = null;
    Promise bindPromise = null;
    boolean completedInit = false;

    public GarvarexDevToolsBindingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "GarvarexDevToolsBinding";
    }

    @ReactMethod
    public void init(Promise promise) {
        if (dataSharingService != null) {
            // rebound - resolve promise so JS can unblock; with null only once an init has
            // succeeded, else with set's message
            promise.resolve(completedInit ? null : "Fleet Data Sharing not initialized");
            return;
        }
        bindPromise = promise; // we get resolved via ServiceConnection callbacks

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.garvarex.devtools", "com.garvarex.devtools.DataSharingService"));
        // No callback follows a bind that fails, as when the developer-tools app is not installed.
        if (!getReactApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            promise.resolve("Fleet Data Sharing not available");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder dataSharingAidl) {
        String serviceName = name.getPackageName();
        Log.e(SAMTAG, "service connected: " + serviceName);

        dataSharingService = IDataSharingService.Stub.asInterface(dataSharingAidl);
        Bundle bundle = new Bundle();
        bundle.putCharSequence("packageName", this.getReactApplicationContext().getPackageName());
        try {
            // The InitCallback arrives over IPC. bindPromise is checked again inside it because a
            // disconnect in between clears it; a reconnection the system makes after the service
            // died finds it cleared, and still completes the init.
            dataSharingService.init(bundle, new InitCallback.Stub() {
                @Override
                public void onInit(String error) {
                    if (bindPromise != null) {
                        // this will resolve the outstanding promise from init() called by React-Land
                        if (error != null) {
                            bindPromise.resolve(error);
                        } else {
                            bindPromise.resolve(null);
                        }
                    }
                    if (error == null) {
                        // Set only after an init without error, so the lifecycle replay below and
                        // any later set calls reach the service.
                        completedInit = true;
                        // report last lifecycle event
                        reportLifecycleEvent(MainActivity.lastLifecycleEvent);
                    }
                }
            });
        } catch (RemoteException e) {
            bindPromise.resolve(e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        String serviceName = name.getPackageName();
        Log.e(SAMTAG, "service disconnected: " + serviceName);

        // Clearing dataSharingService lets the next init call bind again instead of taking the
        // early-resolve path.
        dataSharingService = null;
        bindPromise = null;
        completedInit = false;
    }

    /**
     * Passes a null Promise, so the outcome of this write is never reported.
     */
    public void reportLifecycleEvent(String event) {
        set("GarvarexDriverLastLifecycleEvent", event, null);
    }

    @ReactMethod
    public void set(String key, String value, Promise promise) {
        // Before a successful init, a caller that passed a Promise gets the message string below,
        // and nothing is sent. The service is read once, as a disconnect may clear it meanwhile.
        IDataSharingService service = dataSharingService;
        if (!completedInit || service == null) {
            if (promise != null) {
                promise.resolve("Fleet Data Sharing not initialized");
            }
            return;
        }

        Bundle bundle = new Bundle();
        // Every write carries this app's package name along with the key and value.
        bundle.putCharSequence("packageName", this.getReactApplicationContext().getPackageName());
        bundle.putCharSequence("key", key);
        bundle.putCharSequence("value", value);
        try {
            service.set(bundle, new SetCallback.Stub() {
                @Override
                public void onSet(String error) {
                    if (promise != null) {
                        // this will resolve the outstanding promise from set() called by React-Land
                        if (error != null) {
                            promise.resolve(error);
                        } else {
                            promise.resolve(null);
                        }
                    }
                }
            });
        } catch (RemoteException e) {
            // A failed remote call resolves with the exception message, matching the
            // string-on-error convention used in onSet.
            if (promise != null) {
                promise.resolve(e.getMessage());
            }
        }
    }
}
