/* Stand-in for Play services' FusedLocationProviderClient (its service, the Play services app, is
 * on no machine here): hands on to Android's LocationManager. The last location is GPS's last
 * known fix, else the network's. Updates come from the GPS and network providers (those the device
 * has), through the request's interval and smallest displacement, on the given looper; fixes
 * closer together than the fastest interval are dropped, and each other fix reaches the callback
 * as a one-fix LocationResult. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves fused-location calls from Android's LocationManager and never reads the request's
 * priority, unlike Play services, which uses it to choose between accuracy and power use. Each
 * listener enforces the fastest interval on elapsed realtime: after only setInterval(60000), the
 * fastest interval is 10000 ms, so a fix 8000 ms after the last delivered one is dropped and one
 * 12000 ms after is passed on.
 */
public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Map<LocationCallback, LocationListener> listeners = new IdentityHashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = locationManager();
        if (manager == null) {
            return Tasks.forResult(null);
        }
        try {
            List<String> available = manager.getAllProviders();
            for (String provider : PROVIDERS) {
                if (available.contains(provider)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null) {
                        return Tasks.forResult(location);
                    }
                }
            }
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager manager = locationManager();
        if (manager == null) {
            return Tasks.forException(new IllegalStateException("No LocationManager"));
        }
        Looper target = looper != null ? looper : Looper.myLooper();
        if (target == null) {
            return Tasks.forException(new IllegalStateException("No looper given and none on this thread"));
        }
        removeLocationUpdates(callback);
        long fastestInterval = request.getFastestInterval();
        LocationListener listener = new LocationListener() {
            private long lastDeliveredAt = -1;

            @Override
            public void onLocationChanged(Location location) {
                long now = SystemClock.elapsedRealtime();
                if (lastDeliveredAt >= 0 && now - lastDeliveredAt < fastestInterval) {
                    return;
                }
                lastDeliveredAt = now;
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            // Older platform levels call these without a default body.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            List<String> available = manager.getAllProviders();
            boolean registered = false;
            for (String provider : PROVIDERS) {
                if (available.contains(provider)) {
                    manager.requestLocationUpdates(provider, request.getInterval(),
                            request.getSmallestDisplacement(), listener, target);
                    registered = true;
                }
            }
            if (!registered) {
                return Tasks.forException(new IllegalStateException("No GPS or network location provider"));
            }
        } catch (RuntimeException e) {
            manager.removeUpdates(listener);
            return Tasks.forException(e);
        }
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        LocationManager manager = locationManager();
        if (listener != null && manager != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
