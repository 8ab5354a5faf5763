package com.zalmerel.distributor.view.activity.map.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph node identified by an order's transaction id, with its outgoing edges.
 */
public class Node {

    private Long transactionId;
    private List<Edge> edges = new ArrayList<>();

    public Long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Long transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * The live list: callers sort it and remove from it in place.
     */
    public List<Edge> getEdges() {
        return edges;
    }

    public void addEdge(Edge edge) {
        edges.add(edge);
    }
}
