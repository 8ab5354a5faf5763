// Stand-in for com.akexorcist.googledirection.model.Bound (client of Google's directions server):
// the rectangle around a route.
package com.akexorcist.googledirection.model;

public class Bound {
    private final Coordination northeast;
    private final Coordination southwest;

    public Bound(Coordination northeast, Coordination southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public Coordination getNortheastCoordination() {
        return northeast;
    }

    public Coordination getSouthwestCoordination() {
        return southwest;
    }
}
