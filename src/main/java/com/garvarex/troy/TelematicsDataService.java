/*
 * Hosts fused location updates inside a foreground service that the telematics module binds and
 * configures from the same process. The module sets the request, callback and notification text
 * through setters, then calls startLocationListener. onStartCommand, triggered by a foreground
 * start, checks permission and, on Android 14 and later, that the app is in the foreground, then
 * posts an ongoing notification. Teardown through stopService or onTaskRemoved removes the update
 * registration and the notification before the service stops.
 */
package com.garvarex.troy;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class TelematicsDataService extends Service {
    public static final String TAG = "TelematicsDataService";
    private LocationRequest locationRequest;

    private LocationCallback locationCallback;
    /**
     * Created in onCreate, so it exists before any client can reach startLocationListener through
     * the binder.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private final IBinder binder = new TelematicsDataServiceBinder();

    // Id of the foreground service notification.
    private static final int SERVICE_NOTIFICATION_ID = 12345;

    // The CHANNEL_ID will be the same for every notification, so the user can configure the
    // notification in the app settings.
    private static final String CHANNEL_ID = "GARVAREX_DRIVER";

    /**
     * Default notification title, used until setNotificationChannelDescription replaces it. The
     * module passes along whatever text JavaScript supplied.
     */
    private String notificationChannelDescription = "Collecting telematics from app\u2026";

    /**
     * Handed out by onBind. getService returns this instance directly, which works only for
     * clients in the same process.
     */
    public class TelematicsDataServiceBinder extends Binder {
        TelematicsDataService getService() {
            return TelematicsDataService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setLocationCallback(LocationCallback callback) {
        this.locationCallback = callback;
    }

    public void setLocationRequest(LocationRequest req) {
        this.locationRequest = req;
    }

    public void setNotificationChannelDescription(String description) {
        this.notificationChannelDescription = description;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check if we have the necessary permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without fine location permission the service stops itself and returns
            // START_NOT_STICKY, so the system does not recreate it.
            stopSelf();
            return START_NOT_STICKY;
        }

        // Check if the app is in the foreground (required for Android 14+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (!isAppVisiblyInForeground()) {
                stopSelf();
                return START_NOT_STICKY;
            }
        }

        // The channel is created on every start. Creating a channel again with the same id does
        // not duplicate it.
        createNotificationChannel();
        //we would like to open the application main activity
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity. FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with request code 0, and FLAG_IMMUTABLE is required on recent Android
        // releases.
        PendingIntent pendingIntent =
            PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(notificationChannelDescription)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setOngoing(true);

        Notification notification = notificationBuilder.build();
        try {
            // startForeground can throw when the platform refuses a foreground start. That path
            // stops the service instead of leaving it running without a notification.
            startForeground(SERVICE_NOTIFICATION_ID, notification);
            // START_STICKY means service will be explicitly started and stopped as needed
            return START_STICKY;
        } catch (Exception e) {
            Log.e(TAG, "Failed to start foreground service: " + e.getMessage());
            stopSelf();
            return START_NOT_STICKY;
        }
    }
    
    /**
     * Checks if the app is in the foreground
     * @return true if the app is in the foreground
     */
    private boolean isAppVisiblyInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        // Check if our app is in the foreground
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public void startLocationListener() {
        // Has no effect until both setters have run.
        if (locationCallback == null || locationRequest == null) {
            return;
        }

        // first, remove any existing listeners
        mFusedLocationClient.removeLocationUpdates(locationCallback);

        // then start the new location listener
        // first check if we have permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is checked after the old registration is removed, so a lost permission
            // leaves no updates running. Removing first also means a repeat call replaces the
            // registration instead of adding another.
            return;
        }

        // Updates arrive on the main looper, so the module's callback and its event emission run
        // on the main thread.
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    private void createNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Fleet Companion", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("Fleet Companion is tracking your telematics data.");
        NotificationManager service = getSystemService(NotificationManager.class);
        service.createNotificationChannel(notificationChannel);
    }

    // this method is called when the app is removed from the recent apps list
    // we want to clean up our location tracking and foreground service and not keep tracking location
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The guard covers a service that was started but never given a callback.
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }

        stopForeground(true);
        // Routes through the overridden stopService below, which repeats the update removal and
        // foreground stop before delegating. rootIntent names the task's activity, not this
        // service.
        stopService(new Intent(this, TelematicsDataService.class));
    }

    @Override
    public boolean stopService(Intent name) {
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }

        stopForeground(true);
        // super resolves to the inherited ContextWrapper.stopService, which stops the service that
        // the Intent names. The module calls it with an Intent for this class.
        return super.stopService(name);
    }
}
