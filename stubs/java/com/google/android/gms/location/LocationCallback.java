// Stand-in for com.google.android.gms.location.LocationCallback (Google Play services' fused
// location provider, a host program).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
