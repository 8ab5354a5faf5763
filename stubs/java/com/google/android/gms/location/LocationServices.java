// Stand-in for com.google.android.gms.location.LocationServices (Google Play services, a host
// program): the entry point to the fused location client stand-in.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
