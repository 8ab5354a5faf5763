// Stand-in for com.akexorcist.googledirection.model.Coordination (client of Google's directions
// server): one point of an answer.
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

public class Coordination {
    private final double latitude;
    private final double longitude;

    public Coordination(LatLng latLng) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
    }

    public LatLng getCoordination() {
        return new LatLng(latitude, longitude);
    }
}
