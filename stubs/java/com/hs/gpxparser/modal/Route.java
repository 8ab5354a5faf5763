// Stand-in for com.hs.gpxparser.modal.Route (the gpx-parser library, not served): a GPX rte: name, number and its points in order.
package com.hs.gpxparser.modal;

import java.util.ArrayList;

public class Route {
    private String name;
    private Integer number;
    private ArrayList<Waypoint> routePoints = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public ArrayList<Waypoint> getRoutePoints() {
        return routePoints;
    }

    public void setRoutePoints(ArrayList<Waypoint> routePoints) {
        this.routePoints = routePoints;
    }
}
