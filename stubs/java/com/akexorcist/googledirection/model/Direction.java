// Stand-in for com.akexorcist.googledirection.model.Direction (client of Google's directions
// server): the answer, a status and its routes.
package com.akexorcist.googledirection.model;

import java.util.List;

public class Direction {
    private final String status;
    private final List<Route> routeList;

    public Direction(String status, List<Route> routeList) {
        this.status = status;
        this.routeList = routeList;
    }

    public String getStatus() {
        return status;
    }

    public boolean isOK() {
        return "OK".equals(status);
    }

    public List<Route> getRouteList() {
        return routeList;
    }
}
