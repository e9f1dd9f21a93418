/*
 * Drives foreground location tracking from JavaScript through a TelematicsDataService bound in the
 * same process. startTelematicsDataTracking builds a high-accuracy LocationRequest and then either
 * reconfigures an already bound service or binds one. Once the service is connected, the module
 * promotes it to the foreground and hands it the request, the callback and the notification text.
 * The shared callback converts each batch of fixes into an array of plain maps and emits it under
 * the event name that getConstants also exposes. On Android 14 and later, every start path first
 * requires the app process to be in the foreground.
 */
package com.garvarex.troy;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelematicsDataModule extends ReactContextBaseJavaModule {
    public static final String NAME = "TelematicsDataModule";

    private static final String RECEIVED_LOCATIONS_EVENT_NAME = "android_received_locations";
    /**
     * Null until the connection callback fires, and null again after a stop or disconnect. Whether
     * it is null decides whether a start reconfigures the service or binds a new one.
     */
    private TelematicsDataService telematicsDataService;
    /**
     * True from a successful bindService until stopTelematicsDataTracking unbinds, which it does
     * also when the connection callback has not fired yet.
     */
    private boolean bound;

    LocationCallback locationCallback;
    LocationRequest locationRequest;
    String notificationChannelDescription;

    TelematicsDataModule(ReactApplicationContext context) {
        super(context);

        // Created once per module and reused across restarts, so the service's remove-then-request
        // sequence always targets the same callback object.
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                Log.d("TelematicsDataModule", "received " + result.getLocations().size() + " locations");
                List<Object> resultList = new ArrayList<>();
                for (Location loc: result.getLocations()) {
                    Map<String, Object> mappedLocation = new HashMap<>();
                    // Float fields are widened to double, so an accuracy of 5.0f becomes 5.0. One
                    // map is produced per fix, so a batch of three yields a three-element array in
                    // arrival order.
                    mappedLocation.put("latitude",  loc.getLatitude());
                    mappedLocation.put("longitude",  loc.getLongitude());
                    mappedLocation.put("accuracy",  (double) loc.getAccuracy());
                    mappedLocation.put("speed",  (double) loc.getSpeed());
                    mappedLocation.put("heading",  (double) loc.getBearing());
                    mappedLocation.put("timestamp", loc.getTime());
                    resultList.add(mappedLocation);
                }

                context
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(RECEIVED_LOCATIONS_EVENT_NAME, Arguments.makeNativeArray(resultList));
            }
        };
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void startTelematicsDataTracking(Integer intervalMiliseconds, Integer fastestIntervalMiliseconds, Double smallestDisplacement, String notificationChannelDescription) {
        // Android 14 requires app to be in foreground when starting a foreground service with location
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !isAppInForeground()) {
            // Returns without error, so JavaScript gets no signal that tracking did not start.
            Log.d("TelematicsDataModule", "Cannot start telematics tracking: app is not in foreground (required for Android 14+)");
            return;
        }
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The Integer arguments are unboxed here, so a null from JavaScript throws. Intervals are
        // in milliseconds, and smallestDisplacement is narrowed to a float in metres.
        locationRequest.setInterval(Long.valueOf(intervalMiliseconds));
        locationRequest.setFastestInterval(Long.valueOf(fastestIntervalMiliseconds));
        locationRequest.setSmallestDisplacement(smallestDisplacement.floatValue());
        this.notificationChannelDescription = notificationChannelDescription;

        // When a service is already bound, only the new request and text are pushed and the
        // listener is restarted. No new bind or foreground start happens.
        if (this.telematicsDataService != null) {
            this.startServiceLocationListener();
            return;
        }

        Intent serviceIntent = new Intent(getReactApplicationContext(), TelematicsDataService.class);
        try {
            bound = getReactApplicationContext().bindService(serviceIntent, telematicsDataServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !isAppInForeground()) {
                Log.d("TelematicsDataModule", "Cannot start foreground service as fallback: missing permissions or app not in foreground");
            } else {
                // Fallback when binding throws: start the service as a foreground service first,
                // then bind again, but only when the foreground rule allows it.
                getReactApplicationContext().startForegroundService(serviceIntent);
                bound = getReactApplicationContext().bindService(serviceIntent, telematicsDataServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @ReactMethod
    public void stopTelematicsDataTracking() {
        Log.d("TelematicsDataModule", "stopped telematics data tracking");
        if (telematicsDataService != null) {
            // Unbinding alone would leave a started service running, so stopService is called too.
            // The service's override removes location updates and drops the notification before
            // stopping. Nulling the reference makes the next start bind again.
            getReactApplicationContext().unbindService(telematicsDataServiceConnection);
            Intent serviceIntent = new Intent(getReactApplicationContext(), TelematicsDataService.class);
            telematicsDataService.stopService(serviceIntent);
            telematicsDataService = null;
        } else if (bound) {
            // Not connected yet: unbinding keeps the connection from arriving and starting tracking.
            getReactApplicationContext().unbindService(telematicsDataServiceConnection);
        }
        bound = false;
    }

    private final ServiceConnection telematicsDataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            TelematicsDataService.TelematicsDataServiceBinder binder = (TelematicsDataService.TelematicsDataServiceBinder) iBinder;
            // The reference is stored before the foreground check, so even when the check returns
            // early, a later start call takes the reconfigure branch.
            telematicsDataService = binder.getService();

            Intent serviceIntent = new Intent(getReactApplicationContext(), TelematicsDataService.class);
            // Check if the app is in the foreground before starting the service (required for Android 14+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !isAppInForeground()) {
                Log.d("TelematicsDataModule", "Cannot start foreground service: missing permissions or app not in foreground");
                return;
            }
            // The foreground start makes the service run onStartCommand, which posts the ongoing
            // notification. The listener is then started with the module's current request.
            getReactApplicationContext().startForegroundService(serviceIntent);
            startServiceLocationListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Runs when the service's process dies unexpectedly, not on unbind. Clearing the field
            // forces the next start to bind again.
            telematicsDataService = null;
        }
    };

    /**
     * Empty: location events are emitted whatever listeners JavaScript registers.
     */
    @ReactMethod
    public void removeListeners(Integer count) {
        ;
    }

    @ReactMethod
    public void addListener(String eventName) {
        ;
    }

    public void startServiceLocationListener() {
        // Requires a bound service. All three settings are applied before startLocationListener,
        // which returns early if the request or callback is missing.
        telematicsDataService.setLocationRequest(locationRequest);
        telematicsDataService.setLocationCallback(locationCallback);
        telematicsDataService.setNotificationChannelDescription(notificationChannelDescription);
        telematicsDataService.startLocationListener();
    }

    /**
     * Checks if the app is in the foreground
     * @return true if the app is in the foreground
     */
    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getReactApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        // Check if our app is in the foreground
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the record for this process. Only IMPORTANCE_FOREGROUND counts,
        // so any lower importance, or a missing ActivityManager, yields false.
        ActivityManager.getMyMemoryState(appProcessInfo);
        return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // JavaScript reads the event name from here, which keeps subscriber and emitter on the
        // same string.
        constants.put("ANDROID_RECEIVED_LOCATIONS", RECEIVED_LOCATIONS_EVENT_NAME);
        return constants;
    }
}
