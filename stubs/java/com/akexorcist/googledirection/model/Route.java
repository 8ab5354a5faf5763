// Stand-in for com.akexorcist.googledirection.model.Route (client of Google's directions server):
// one way from origin to destination, in legs.
package com.akexorcist.googledirection.model;

import java.util.List;

public class Route {
    private final Bound bound;
    private final List<Leg> legList;

    public Route(Bound bound, List<Leg> legList) {
        this.bound = bound;
        this.legList = legList;
    }

    public Bound getBound() {
        return bound;
    }

    public List<Leg> getLegList() {
        return legList;
    }
}
