// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps, a renderer; the served
// play-services-maps is built on AndroidX). It draws nothing: it keeps the markers, polylines,
// camera, padding, switches and listeners it is given and hands them back, so a run or a test can
// read them. Camera moves are applied at once and reported to the camera-move listener.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private static final float MAX_ZOOM = 21f;
    private static final int DEFAULT_SIZE_PX = 512;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0d, 0d), 2f);
    private final int[] padding = new int[4];
    private boolean buildingsEnabled = true;
    private boolean indoorEnabled = true;
    private boolean trafficEnabled = false;
    private boolean myLocationEnabled = false;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private View view;

    GoogleMap() {
    }

    void setView(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            cameraPosition = new CameraPosition(update.bounds.getCenter(), zoomToFit(update.bounds, update.padding));
        } else {
            cameraPosition = new CameraPosition(update.target, update.zoom);
        }
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    /**
     * Jumps straight to the target, whereas the library moves the camera gradually over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Largest zoom at which the bounds, plus padding on each side, fit the map's view (Web Mercator, 256 px tiles). */
    private float zoomToFit(LatLngBounds bounds, int pad) {
        // Without a laid-out view, this assumes a 512-pixel square; the library's newLatLngBounds
        // throws if the map has not been laid out yet.
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : DEFAULT_SIZE_PX;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : DEFAULT_SIZE_PX;
        double usableW = Math.max(1, width - 2 * pad - padding[0] - padding[2]);
        double usableH = Math.max(1, height - 2 * pad - padding[1] - padding[3]);
        double lngFraction = Math.abs(bounds.northeast.longitude - bounds.southwest.longitude) / 360d;
        double latFraction = Math.abs(mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude));
        double zoomW = lngFraction > 0 ? log2(usableW / (256d * lngFraction)) : MAX_ZOOM;
        double zoomH = latFraction > 0 ? log2(usableH / (256d * latFraction)) : MAX_ZOOM;
        return (float) Math.max(0d, Math.min(MAX_ZOOM, Math.min(zoomW, zoomH)));
    }

    /** Latitude as a fraction of the world's height in Web Mercator. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /**
     * Only stores the flag; the library shows the location layer and throws a SecurityException if
     * location permission has not been granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Only stored: nothing here ever calls it, since no marker is drawn and none can be tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    // Read-back for runs and tests: what the app gave the map.

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public int[] getPadding() {
        return padding.clone();
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public OnCameraMoveListener getOnCameraMoveListener() {
        return onCameraMoveListener;
    }
}
