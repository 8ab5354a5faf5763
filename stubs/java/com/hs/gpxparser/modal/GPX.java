// Stand-in for com.hs.gpxparser.modal.GPX (the gpx-parser library, not served): a whole GPX document: version, metadata, waypoints, routes and tracks.
package com.hs.gpxparser.modal;

import java.util.HashSet;

public class GPX {
    private String version = "1.1";
    private String creator;
    private Metadata metadata;
    private HashSet<Waypoint> waypoints = new HashSet<>();
    private HashSet<Route> routes = new HashSet<>();
    private HashSet<Track> tracks = new HashSet<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public HashSet<Waypoint> getWaypoints() {
        return waypoints;
    }

    public HashSet<Route> getRoutes() {
        return routes;
    }

    public void setRoutes(HashSet<Route> routes) {
        this.routes = routes;
    }

    public HashSet<Track> getTracks() {
        return tracks;
    }
}
