package com.zalmerel.distributor;

import android.Manifest;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.maps.GoogleMap;
import com.hs.gpxparser.GPXParser;
import com.hs.gpxparser.modal.GPX;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.map.ActivityMap;

import java.io.File;
import java.io.FileInputStream;

import static org.robolectric.Shadows.shadowOf;

/** Reaches the map as ana does and feeds it the device's position. */
public abstract class MapTestBase extends AppTestBase {

    protected GoogleMap map;

    /** Logs in, syncs the orders from the main screen's menu and opens the map from its button. */
    protected ActivityMap openMap() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        syncFromMenu(main);
        ActivityMap activity = openMap(main);
        map = googleMap(activity);
        return activity;
    }

    /** A 5 m GPS fix, a second after the last one. */
    protected void fix(double lat, double lng) {
        advance(1100);
        Location location = location(lat, lng, 5f);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    protected static GPX read(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return new GPXParser().parseGPX(in);
        }
    }
}
