/*
 * Orders a set of located transactions into a visiting sequence by a greedy nearest-neighbour
 * walk. initGraph turns each GraphParam into a node with an edge to every other param at a
 * positive distance. run walks from the first node to the closest destination not yet visited. The
 * visited transaction ids collected in nodes are handed to IGraph in onPostExecute.
 */
package com.zalmerel.distributor.logic.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalmerel.distributor.view.activity.map.graph.Edge;
import com.zalmerel.distributor.view.activity.map.graph.Graph;
import com.zalmerel.distributor.view.activity.map.graph.GraphParam;
import com.zalmerel.distributor.view.activity.map.graph.Node;
import com.zalmerel.distributor.view.common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GraphTask extends AsyncTask<String, Long, Boolean> {

    private Graph graph;
    private Context context;
    private IGraph callback;
    private List<GraphParam> params;
    /**
     * Transaction ids in visiting order; the start node's id is added only if that node has no
     * edges.
     */
    private List<Long> nodes;

    public GraphTask(Context aContext, IGraph callback, List<GraphParam> params) {
        this.callback = callback;
        this.context = aContext;
        this.params = params;
        this.nodes = new ArrayList<>();
        this.graph = new Graph();
    }

    // Walks to the nearest not yet visited node until no edges are left.
    private void run(Node current) {
        // Recursion ends at a node without edges or when a destination has no matching graph node;
        // the call depth grows by one per step.
        if (current.getEdges().isEmpty()) {
            if (nodes.indexOf(current.getTransactionId()) == -1) {
                nodes.add(current.getTransactionId());
            }
        } else {


            Long id = min(current.getEdges());
            nodes.add(id);
            Node node = findNode(id);
            if (node != null) {
                // Edges to already visited ids are pruned before the next step is chosen, so the
                // walk moves on to points not yet listed.
                current = removeVisitedEdges(node);
                run(current);
            }
        }
    }

    private Node removeVisitedEdges(Node current) {
        int index;

        for (int i = 0; i < nodes.size(); i++) {
            // Only the first edge matching each visited id is removed.
            index = indexOfEdge(nodes.get(i), current.getEdges());
            if (index != -1) {
                current.getEdges().remove(index);
            }
        }
        return current;
    }

    private int indexOfEdge(Long transactionId, List<Edge> edges) {
        int index = -1;
        for (int i = 0; i < edges.size(); i++) {
            if (edges.get(i).getDestination().getTransactionId().equals(transactionId)) {
                index = i;
                // Setting i to the size ends the loop at the first match.
                i = edges.size();
            }
        }
        return index;
    }

    private Node findNode(Long transactionId) {
        Node node = null;
        for (int i = 0; i < graph.getNodes().size(); i++) {
            if (graph.getNodes().get(i).getTransactionId().equals(transactionId)) {
                node = graph.getNodes().get(i);
                i = graph.getNodes().size();
            }
        }
        return node;
    }

    /**
     * Sorts the list in place by distance and returns the nearest destination's id; for distances
     * 3, 1 and 2 it returns the id on the edge of distance 1. An empty list gives -1.
     */
    private Long min(List<Edge> edges) {
        if (edges.isEmpty()) {
            return -1L;
        }
        Collections.sort(edges, (p1, p2) -> p1.getDistance().compareTo(p2.getDistance()));
        return edges.get(0).getDestination().getTransactionId();
    }

    private void initGraph() {
        for (int i = 0; i < params.size(); i++) {
            Node node = new Node();
            node.setTransactionId(params.get(i).getTransactionId());
            for (int j = 0; j < params.size(); j++) {
                // A zero distance, as for a param paired with itself or two params at the same
                // location, creates no edge.
                if (Utils.getDistanceTo(params.get(i).getLocation(), params.get(j).getLocation()) > 0) {
                    // A param whose id is -1 is never a destination, so the walk can reach it only
                    // as its starting node.
                    if (!params.get(j).getTransactionId().equals(-1L)) {
                        Edge edge = new Edge();
                        edge.setOrigin(node);
                        // Destinations are fresh nodes carrying only the id; findNode maps them
                        // back to the graph nodes that hold edges.
                        Node destination = new Node();
                        destination.setTransactionId(params.get(j).getTransactionId());
                        edge.setDestination(destination);
                        edge.setDistance(Utils.getDistanceTo(params.get(i).getLocation(), params.get(j).getLocation()));
                        node.addEdge(edge);
                    }
                }
            }
            this.graph.addNode(node);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        initGraph();
        if (!graph.getNodes().isEmpty()) {
            // The walk always starts from the first param.
            Node node = graph.getNodes().get(0);
            run(node);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (callback != null) {
            callback.nodes(nodes);
        }
    }

    public interface IGraph {
        void nodes(List<Long> nodes);
    }
}
