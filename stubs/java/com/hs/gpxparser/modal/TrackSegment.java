// Stand-in for com.hs.gpxparser.modal.TrackSegment (the gpx-parser library, not served): a GPX trkseg, its points in order.
package com.hs.gpxparser.modal;

import java.util.ArrayList;

public class TrackSegment {
    private ArrayList<Waypoint> waypoints = new ArrayList<>();

    public ArrayList<Waypoint> getWaypoints() {
        return waypoints;
    }

    public void addWaypoint(Waypoint waypoint) {
        waypoints.add(waypoint);
    }
}
