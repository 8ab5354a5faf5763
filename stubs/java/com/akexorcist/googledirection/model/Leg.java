// Stand-in for com.akexorcist.googledirection.model.Leg (client of Google's directions server):
// one stretch of a route with its distance, duration and points.
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Leg {
    private final Info distance;
    private final Info duration;
    private final List<Coordination> points;

    public Leg(Info distance, Info duration, List<Coordination> points) {
        this.distance = distance;
        this.duration = duration;
        this.points = points;
    }

    public Info getDistance() {
        return distance;
    }

    public Info getDuration() {
        return duration;
    }

    public ArrayList<LatLng> getDirectionPoint() {
        ArrayList<LatLng> list = new ArrayList<>();
        for (Coordination c : points) {
            list.add(c.getCoordination());
        }
        return list;
    }
}
