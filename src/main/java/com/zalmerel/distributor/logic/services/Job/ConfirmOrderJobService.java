/*
 * Sends the confirmation of each pending order to the server, one request at a time.
 * onHandleIntent loads the orders the repository returns for the session into the shared orders
 * queue and starts nextOrder with the head. Each request's callback then pops the next order, so
 * calls are chained rather than parallel, and the chain ends when the queue is empty. During each
 * call the connection timeout is raised to 200000 and set back to 20000 in the callback. The
 * callback advances whether or not the call reported success.
 */
package com.zalmerel.distributor.logic.services.Job;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.persistence.domain.ConfirmOrder;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.common.Utils;

import java.util.LinkedList;

public class ConfirmOrderJobService extends JobIntentService {
    /**
     * Job ID for this service's work, distinct from the APK (1) and GPS upload (2) jobs.
     */
    static final int SERVICE_JOB_ID = 3;
    /**
     * Set in onHandleIntent before any order is sent.
     */
    IPersistenceController persistenceController;
    /**
     * Queue shared between onHandleIntent and the request callbacks; each pop removes the order
     * that is about to be sent.
     */
    LinkedList<EOrder> orders;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ConfirmOrderJobService.class, SERVICE_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        onHandleIntent(intent);
    }

    private void onHandleIntent(Intent intent){
        persistenceController = ((BaseApplication)this.getApplication()).getControllerManager().getPersistenceController();
        orders = persistenceController.getOrderRepository().orderSync(((BaseApplication) this.getApplication()).getSession());
        // With no pending orders nothing is sent and the job does nothing further.
        if (!orders.isEmpty()) {
            nextOrder(orders.pop());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(ConfirmOrderJobService.class.getName(), "Finish");
    }

    private void nextOrder(EOrder eo){
        Log.e(ConfirmOrderJobService.class.getName(), "Next Order: "+eo.getTransationID());
        // The token is rebuilt from the session for each order, so every request uses the
        // session's current token.
        String token = Utils.createToken(((BaseApplication) this.getApplication()).getSession().getToken(), ((BaseApplication) this.getApplication()).getSession().getTokenType());
        ConfirmOrder confirmOrder = createConfirmOrder(eo);
        ((BaseApplication)this.getApplication()).getControllerManager().getConnectionController().setTimeOut(200000);
        ((BaseApplication)this.getApplication()).getControllerManager().getServiceController().getOrderService().confirmOrderService((aBoolean, stringObjectHashMap) -> {
            ((BaseApplication)this.getApplication()).getControllerManager().getConnectionController().setTimeOut(20000);
            Log.e(ConfirmOrderJobService.class.getName(), "confirmOrderService Ok: " + confirmOrder.IdTransaction);
            // Recursing from the callback sends the orders in queue order, and an empty queue ends
            // the chain.
            if (!orders.isEmpty()) {
                nextOrder(orders.pop());
            }
        }, token, confirmOrder, ((BaseApplication) this.getApplication()).getSession());
    }

    private ConfirmOrder createConfirmOrder(EOrder eOrder) {
        ConfirmOrder confirmOrder = new ConfirmOrder();
        confirmOrder.IdDistributor = ((BaseApplication) this.getApplication()).getSession().getDistributor();
        confirmOrder.IdTransaction = eOrder.getTransationID();
        // The state is sent as its int value; a null state would throw here.
        confirmOrder.Status = eOrder.getState().intValue();
        // DeliveryClientDate is in seconds: a confirmed date of 1500000000123 ms becomes
        // 1500000000. Without a date, the current timestamp from Utils is used.
        confirmOrder.DeliveryClientDate = eOrder.getConfirmedShippingClient() == null ? Long.valueOf(Utils.GetTimestamp()) : eOrder.getConfirmedShippingClient().getTime() / 1000;
        // Missing name, ci and coordinates are sent as empty strings rather than null.
        confirmOrder.name = eOrder.getName() == null ? "" : eOrder.getName();
        confirmOrder.ci = eOrder.getCi() == null ? "" : eOrder.getCi();
        confirmOrder.latitude = eOrder.getLat() == null ? "" : eOrder.getLat();
        confirmOrder.longitude = eOrder.getLng() == null ? "" : eOrder.getLng();
        return confirmOrder;
    }
}
