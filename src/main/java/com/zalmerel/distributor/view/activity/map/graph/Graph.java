package com.zalmerel.distributor.view.activity.map.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes of the route graph, in the order they were added.
 */
public class Graph {

    private List<Node> nodes = new ArrayList<>();

    public List<Node> getNodes() {
        return nodes;
    }

    public void addNode(Node node) {
        nodes.add(node);
    }
}
