package com.zalmerel.distributor.view.activity.map.graph;

/**
 * A directed edge between two nodes, weighted by the distance in metres.
 */
public class Edge {

    private Node origin;
    private Node destination;
    private Float distance;

    public void setOrigin(Node origin) {
        this.origin = origin;
    }

    public Node getDestination() {
        return destination;
    }

    public void setDestination(Node destination) {
        this.destination = destination;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }
}
