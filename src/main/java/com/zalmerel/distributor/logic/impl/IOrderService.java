/*
 * Order calls for the distributor passed in as IDistributor to most methods: fetching an order,
 * storing an answer that arrived by another channel, exporting a product summary, retrieving by
 * date range, reporting the current location, confirming or rejecting delivery addresses,
 * confirming orders, checking statuses, and attaching observations, geographic and photo
 * confirmations. It also uploads GPX data as a string map and calls a snap-to-road service with a
 * coordinate string. Every method returns void and reports through its IApplicationCallback.
 */
package com.zalmerel.distributor.logic.impl;

import android.location.Location;

import com.zalmerel.distributor.persistence.domain.ConfirmOrder;
import com.zalmerel.distributor.persistence.domain.DOrderIds;
import com.zalmerel.distributor.persistence.domain.DateRange;
import com.zalmerel.distributor.persistence.domain.GeoConfirm;
import com.zalmerel.distributor.persistence.domain.Observation;
import com.zalmerel.distributor.persistence.domain.PhotoConfirm;
import com.zalmerel.distributor.persistence.impl.IDistributor;

import java.util.HashMap;
import java.util.List;

public interface IOrderService extends IBaseServices {

    void orderService(IApplicationCallback callback, String str, Long orderId, Long userId, IDistributor distributor);

    /**
     * Stores an assigned-orders answer that came by another channel (the Nauta mail reply).
     */
    void processOrder(IApplicationCallback callback, String response, IDistributor distributor);

    void exportSummaryProduct(IApplicationCallback callback, String str, IDistributor distributor, Long orderId);

    void retrieveOrderService(IApplicationCallback callback, String str, DateRange dateRange, IDistributor distributor);

    void sendMyCurrentLocationService(IApplicationCallback callback, String str, Location location, Boolean isUserAction, IDistributor distributor);

    /**
     * This and notApprovalDeliveryAddressesService take the same arguments, a list of Integer
     * address ids, and differ only in the operation requested.
     */
    void confirmDeliveryAddressesService(IApplicationCallback callback, String str, IDistributor distributor, List<Integer> addressIDS);

    void notApprovalDeliveryAddressesService(IApplicationCallback callback, String str, IDistributor distributor, List<Integer> addressIDS);

    void confirmOrderService(IApplicationCallback callback, String str, ConfirmOrder confirmOrder, IDistributor distributor);

    /**
     * Both this and ordersByArrayService take a DOrderIds set; the latter also needs a userId.
     */
    void ordersStatusService(IApplicationCallback callback, String str, IDistributor distributor, DOrderIds orderIds);

    void ordersByArrayService(IApplicationCallback callback, String str, Long userId, DOrderIds orderIds, IDistributor distributor);

    void addObservationOrder(IApplicationCallback callback, String str, Observation observation, IDistributor distributor);

    void addGeoConfirmOrder(IApplicationCallback callback, String str, GeoConfirm geoConfirm, IDistributor distributor);

    void addPhotoConfirmOrder(IApplicationCallback callback, String str, PhotoConfirm photoConfirm, IDistributor distributor);

    /**
     * Unlike its neighbours, takes no IDistributor; the data travels as a String-to-String map.
     */
    void gpxToUpload(IApplicationCallback callback, HashMap<String, String> map, String str);

    void snapToRoadService(IApplicationCallback callback, String str, Boolean isUserAction, String coordinates);

}
