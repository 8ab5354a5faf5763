// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Maps, a renderer): the
// rectangle between a south-west and a north-east corner.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2d,
                (southwest.longitude + northeast.longitude) / 2d);
    }
}
