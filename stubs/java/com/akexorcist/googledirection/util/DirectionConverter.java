// Stand-in for com.akexorcist.googledirection.util.DirectionConverter (client of Google's
// directions server): turns a route's points into polyline options for the map.
package com.akexorcist.googledirection.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public final class DirectionConverter {
    private DirectionConverter() {
    }

    public static PolylineOptions createPolyline(Context context, ArrayList<LatLng> locationList, int width, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        return new PolylineOptions().addAll(locationList).width(width * density).color(color);
    }
}
