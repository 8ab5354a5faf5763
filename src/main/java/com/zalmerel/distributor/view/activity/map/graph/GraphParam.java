package com.zalmerel.distributor.view.activity.map.graph;

import android.location.Location;

/**
 * One point handed to GraphTask: an order's transaction id (-1 for the start point) and where it
 * is.
 */
public class GraphParam {

    private Long transactionId;
    private Location location;

    public GraphParam(Long transactionId, Location location) {
        this.transactionId = transactionId;
        this.location = location;
    }

    public Long getTransactionId() {
        return transactionId;
    }

    public Location getLocation() {
        return location;
    }
}
