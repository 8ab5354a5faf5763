/*
 * In the background, fetches the orders for one map mode from the order repository, parses their
 * text coordinates and folds them into clusters. The list is then handed to the callback on the
 * main thread. Clustering is greedy and follows the repository's order: each order joins the first
 * existing cluster whose anchor lies within the radius, or else starts a new one. The grouping
 * therefore depends on the order in which orders are returned. Orders whose coordinates fail to
 * parse are logged and skipped.
 */
package com.zalmerel.distributor.logic.task;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.persistence.repository.impl.IOrderRepository;
import com.zalmerel.distributor.view.common.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the plotted orders the map mode asks for and groups the ones that lie within
 * CLUSTER_RADIUS metres of each other, so each group is drawn as one marker.
 * Modes: 0 assigned orders, 1 confirmed orders, 2 orders in any state, 3 the orders of the
 * dispatch in params "dispatch", 4 the orders of the day in params "date" (params "option": 0 by
 * dispatch date, 1 by shipping date).
 */
public class ClusteringOrdersTask extends AsyncTask<String, Void, List<ClusteringOrdersTask.Cluster>> {

    /**
     * Metres, compared with the distance Location.distanceBetween returns.
     */
    private static final float CLUSTER_RADIUS = 20f;

    private IDistributor session;
    private IPersistenceController persistenceController;
    private ICluster callback;
    private Integer action;
    /**
     * Read only by modes 3 and 4. The other modes never touch it.
     */
    private HashMap<String, Object> params;

    public ClusteringOrdersTask(IDistributor session, IPersistenceController persistenceController, ICluster callback, Integer action, HashMap<String, Object> params) {
        this.session = session;
        this.persistenceController = persistenceController;
        this.callback = callback;
        this.action = action;
        this.params = params;
    }

    @Override
    protected List<Cluster> doInBackground(String... strings) {
        List<Cluster> clusters = new ArrayList<>();
        for (EOrder order : loadOrders()) {
            Coordinate coordinate;
            try {
                // Double.valueOf throws NumberFormatException on text such as "" or "abc", and
                // NullPointerException on null.
                coordinate = new Coordinate(Double.valueOf(order.getLat()), Double.valueOf(order.getLng()));
            } catch (NumberFormatException | NullPointerException e) {
                Log.e(ClusteringOrdersTask.class.getName(), "Coordenadas inválidas: " + order.getTransationID());
                continue;
            }

            Cluster target = null;
            for (Cluster cluster : clusters) {
                // Distance is measured to the cluster's anchor, not to its other members. Points
                // A, B 15 m east of A and C 30 m east of A give {A, B} and {C}, though C is only
                // 15 m from B.
                if (cluster.coordinate.distanceTo(coordinate) <= CLUSTER_RADIUS) {
                    target = cluster;
                    break;
                }
            }
            if (target == null) {
                // This order's point becomes the anchor for good. Later joins never move it.
                target = new Cluster(coordinate);
                clusters.add(target);
            }
            target.orderList.add(order);
        }
        return clusters;
    }

    private List<EOrder> loadOrders() {
        IOrderRepository repository = persistenceController.getOrderRepository();
        // Any action other than 1 to 4, such as 0, takes the default branch.
        switch (action) {
            case 1:
                return repository.getOrdersPlotting(session, Utils.CONFIRM_ORDER);
            case 2:
                return plotted(repository.getOrders(session));
            case 3:
                // Modes 2 and 3 drop orders with empty coordinates here. The other modes take the
                // repository list as it is, and the parse step skips any empty coordinate.
                return plotted(repository.getOrdersByDispatch(session, (Long) params.get("dispatch"), Utils.ORDER_HISTORY));
            case 4:
                return repository.getOrdersByDate(session, (Date) params.get("date"), (Integer) params.get("option"));
            default:
                return repository.getOrdersPlotting(session);
        }
    }

    /**
     * Keeps orders whose lat and lng are both non-null and non-empty. Text that is present but not
     * a number still passes here and is dropped later by the parse.
     */
    private List<EOrder> plotted(List<EOrder> orders) {
        List<EOrder> list = new ArrayList<>();
        for (EOrder order : orders) {
            if (order.getLat() != null && !order.getLat().isEmpty() && order.getLng() != null && !order.getLng().isEmpty()) {
                list.add(order);
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<Cluster> clusters) {
        // With no callback the result is dropped.
        if (callback != null) {
            callback.onFinish(clusters);
        }
    }

    public interface ICluster {
        void onFinish(List<Cluster> items);
    }

    /**
     * Orders drawn as one marker at the coordinate of the first order in the group.
     */
    public static class Cluster {

        public Coordinate coordinate;
        public List<EOrder> orderList = new ArrayList<>();

        public Cluster(Coordinate coordinate) {
            this.coordinate = coordinate;
        }

        /**
         * The single order of the cluster, or null when it groups several.
         */
        public EOrder getCurrentOrder() {
            return orderList.size() == 1 ? orderList.get(0) : null;
        }
    }

    public static class Coordinate {

        public Double lat;
        public Double lng;

        public Coordinate(Double lat, Double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        float distanceTo(Coordinate other) {
            float[] results = new float[1];
            // distanceBetween writes the distance in metres into results[0]. One slot is enough
            // because the bearings are not needed.
            Location.distanceBetween(lat, lng, other.lat, other.lng, results);
            return results[0];
        }
    }
}
