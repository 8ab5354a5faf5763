/*
 * Sends the session's orders that still need confirming to the server, one request at a time.
 * onHandleIntent loads the queue into the orders field and starts the first request. Each
 * request's callback pops and sends the next, so the handler and the callbacks share the queue and
 * drain it in list order. The chain advances whether or not a request succeeded, and
 * createConfirmOrder builds each request from the local order.
 */
package com.zalmerel.distributor.logic.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.persistence.domain.ConfirmOrder;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.common.Utils;

import java.util.LinkedList;

public class ConfirmOrderService extends IntentService {
    IPersistenceController persistenceController;
    LinkedList<EOrder> orders;

    public ConfirmOrderService() {
        super(ConfirmOrderService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        persistenceController = ((BaseApplication) getApplication()).getControllerManager().getPersistenceController();
        // orderSync picks the orders for the current session; an empty list means nothing is sent.
        orders = persistenceController.getOrderRepository().orderSync(((BaseApplication) getApplication()).getSession());
        if (!orders.isEmpty()) {
            nextOrder(orders.pop());
        }
    }

    /**
     * Raises the connection timeout to 200000 for the confirm call and sets it back to 20000
     * inside the callback, so later requests use the shorter limit again.
     */
    private void nextOrder(EOrder eo) {
        Log.e(ConfirmOrderService.class.getName(), "Next Order: " + eo.getTransationID());
        String token = Utils.createToken(((BaseApplication) getApplication()).getSession().getToken(), ((BaseApplication) getApplication()).getSession().getTokenType());
        ConfirmOrder confirmOrder = createConfirmOrder(eo);
        ((BaseApplication) getApplication()).getControllerManager().getConnectionController().setTimeOut(200000);
        ((BaseApplication) getApplication()).getControllerManager().getServiceController().getOrderService().confirmOrderService((success, result) -> {
            ((BaseApplication) getApplication()).getControllerManager().getConnectionController().setTimeOut(20000);
            Log.e(ConfirmOrderService.class.getName(), "confirmOrderService Ok: " + confirmOrder.IdTransaction);
            // The success flag is not checked, so a failed confirmation still moves on to the next
            // order.
            if (!orders.isEmpty()) {
                nextOrder(orders.pop());
            }
        }, token, confirmOrder, ((BaseApplication) getApplication()).getSession());
    }

    private ConfirmOrder createConfirmOrder(EOrder eOrder) {
        ConfirmOrder confirmOrder = new ConfirmOrder();
        confirmOrder.IdDistributor = ((BaseApplication) getApplication()).getSession().getDistributor();
        confirmOrder.IdTransaction = eOrder.getTransationID();
        confirmOrder.Status = eOrder.getState().intValue();
        // A stored confirmation date is converted from milliseconds to whole seconds, so 1500 ms
        // becomes 1. With no date, the timestamp from Utils is used instead.
        confirmOrder.DeliveryClientDate = eOrder.getConfirmedShippingClient() == null ? Long.valueOf(Utils.GetTimestamp()) : eOrder.getConfirmedShippingClient().getTime() / 1000L;
        // Missing name, ci and coordinates are sent as empty strings rather than null.
        confirmOrder.name = eOrder.getName() == null ? "" : eOrder.getName();
        confirmOrder.ci = eOrder.getCi() == null ? "" : eOrder.getCi();
        confirmOrder.latitude = eOrder.getLat() == null ? "" : eOrder.getLat();
        confirmOrder.longitude = eOrder.getLng() == null ? "" : eOrder.getLng();
        return confirmOrder;
    }
}
