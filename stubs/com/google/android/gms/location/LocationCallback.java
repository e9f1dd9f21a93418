/* Stand-in for Play services' LocationCallback (Play services location is not served here): gets
 * the fixes a FusedLocationProviderClient delivers. */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
