package com.zalmerel.distributor.logic.controller;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.IApplicationCallback;
import com.zalmerel.distributor.logic.impl.IConnectivityController;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.logic.impl.IInternetAvailable;
import com.zalmerel.distributor.persistence.domain.DOrderIds;
import com.zalmerel.distributor.persistence.domain.Order;
import com.zalmerel.distributor.persistence.entities.DaoSession;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrderDao;
import com.zalmerel.distributor.persistence.entities.EAnnotationRemittance;
import com.zalmerel.distributor.persistence.entities.EAnnotationRemittanceDao;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.entities.EDistributorDao;
import com.zalmerel.distributor.persistence.entities.EExpenseReport;
import com.zalmerel.distributor.persistence.entities.EExpenseReportDao;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.entities.EOrderDao;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.persistence.entities.ERemittanceDao;
import com.zalmerel.distributor.persistence.entities.ETransfer;
import com.zalmerel.distributor.persistence.entities.ETransferDao;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.security.log.Logger;
import com.zalmerel.distributor.view.common.Utils;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseController implements IDatabaseController {

    //Database classes
    DaoSession daoSession;
    Context context;

    IControllerManager manager;


    /**
     * Wifi is checked before mobile data, so an online check over wifi reports the wifi-specific
     * message on failure. All three failure paths report code 404 with a different string
     * resource.
     */
    private void ordersStatusService(IApplicationCallback callback, String token, Long distributorGreenrobotId, DOrderIds distributorOrderIds){
        // This map is shared with the request path and passed on to the error handler, so failures
        // and errors fill the same instance.
        final HashMap<String, Object> result = new HashMap<>();
        IConnectivityController connectivityController = manager.getConnectionController();
        if(connectivityController.isWifiAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    ordersStatusRequest(connectivityController, result, callback, token, distributorGreenrobotId, distributorOrderIds);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    // The callback may be null here. In that case the failure is dropped silently.
                    if(callback != null){
                        callback.getSyncResult(false, result);
                    }
                }
            }, context );
        }else if(connectivityController.isMobileDataAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    ordersStatusRequest(connectivityController, result, callback, token, distributorGreenrobotId, distributorOrderIds);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    if(callback != null){
                        callback.getSyncResult(false, result);
                    }
                }
            }, context );
        }else{
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            if(callback != null){
                callback.getSyncResult(false, result);
            }
        }
    }

    private void ordersStatusRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, Long distributorGreenrobotId, DOrderIds distributorOrderIds){
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        // If serialisation fails, jsonObject stays null and the request is still sent with that
        // null body.
        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject(new Gson().toJson(distributorOrderIds));
        }catch(JSONException e){
            e.printStackTrace();
        }
        // The distributor id is appended to the path. A null id yields the literal text "null" in
        // the URL.
        String api = context.getString(R.string.URL_SERVER)+"api/distributor/ordersByArray/"+distributorGreenrobotId;
        com.android.volley.Response.Listener<String> responseListener = (Response.Listener<String>) (String response) -> processOrdersStatus(callback, response);
        com.android.volley.Response.ErrorListener responseErrorListener = (Response.ErrorListener) error -> processRequestError(error, result, callback);


        connectivityController.makeRequestJsonBody(Request.Method.POST, api, responseListener, responseErrorListener, context, jsonObject, loadCertificate(context), headers);
    }

    /**
     * On success the body is the parsed list of orders under "body" with code 200. Malformed JSON
     * yields code 500 with the exception text. Unlike the connectivity paths, the callback is used
     * here without a null check.
     */
    private void processOrdersStatus(IApplicationCallback callback, String response){
        try{
            Gson gson = new Gson();
            Type orderArray = new TypeToken<ArrayList<Order>>(){}.getType();
            final HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("message", "");
            result.put("body", gson.fromJson(response, orderArray));
            callback.getSyncResult(true, result);
            return;
        }catch(JsonSyntaxException e){
            Logger.e(context, "ApplicationController - processOrdersStatus", "Error: "+e.toString());
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
            return;
        }

    }

    /**
     * Counts every row still flagged for sync. Orders and order annotations are counted for both
     * this id and the id returned by getDistributor() on the stored record. Example: 2 + 1 orders,
     * 3 + 0 order annotations, 1 remittance annotation and 4 remittances give 11.
     */
    private Integer getPending(Long distributorGreenrobotId){
        IDistributor distributor = getSession(distributorGreenrobotId);
        Integer orders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.Sync.eq(true), EOrderDao.Properties.DistributorId.eq(distributorGreenrobotId)).list().size();
        if(distributor != null){
            // A failure in the linked-id query is swallowed, so the count falls back to this id's
            // rows only.
            try{
                orders+= daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.Sync.eq(true), EOrderDao.Properties.DistributorId.eq(distributor.getDistributor())).list().size();
            }catch(Exception e){

            }
        }
        Integer annotationOrders = daoSession.getEAnnotationOrderDao().queryBuilder().where(EAnnotationOrderDao.Properties.Sync.eq(true), EAnnotationOrderDao.Properties.UserId.eq(distributorGreenrobotId)).list().size();

        if(distributor != null){
            try{
                annotationOrders+= daoSession.getEAnnotationOrderDao().queryBuilder().where(EAnnotationOrderDao.Properties.Sync.eq(true), EAnnotationOrderDao.Properties.UserId.eq(distributor.getDistributor())).list().size();
            }catch(Exception e){

            }
        }

        Integer annotationRemittances = daoSession.getEAnnotationRemittanceDao().queryBuilder().where(EAnnotationRemittanceDao.Properties.Sync.eq(true), EAnnotationRemittanceDao.Properties.UserId.eq(distributorGreenrobotId)).list().size();
        Integer remittances = daoSession.getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.Sync.eq(true), ERemittanceDao.Properties.DistributorId.eq(distributorGreenrobotId)).list().size();


        return (orders+annotationOrders+annotationRemittances+remittances);
    }

    /**
     * Builds the upload queue in a fixed order: order annotations, then remittance annotations,
     * then orders, then remittances. As a side effect it deletes annotations whose order or
     * remittance id is 0, so calling it changes the database.
     */
    private LinkedList<HashMap<String,Object>> getPendingOrderSync(Long distributorGreenrobotId){
        LinkedList<HashMap<String, Object>> data = new LinkedList<>();

        List<EAnnotationOrder> annotationOrderList = daoSession.getEAnnotationOrderDao().queryBuilder().where(EAnnotationOrderDao.Properties.Sync.eq(true), EAnnotationOrderDao.Properties.UserId.eq(distributorGreenrobotId)).list();

        IDistributor distributor = getSession(distributorGreenrobotId);
        if(distributor != null){
            try{
                annotationOrderList.addAll(daoSession.getEAnnotationOrderDao().queryBuilder().where(EAnnotationOrderDao.Properties.Sync.eq(true), EAnnotationOrderDao.Properties.UserId.eq(distributor.getDistributor())).list());
            }catch(Exception e){

            }
        }
        List<String> annotationOrMigrated = new ArrayList<>();
        for(EAnnotationOrder en : annotationOrderList){
            // An annotation with order id 0 has no order on the server to attach to, so it is
            // collected for deletion here and not queued.
            if(en.getOrderId() == 0){
                annotationOrMigrated.add(en.getId());
            }else{
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", en.getOrderId());
                map.put("entity_id", en.getId());
                map.put("type", "annotation");
                map.put("entity", "annotation_order");
                // A type that matches none of the four constants leaves the map without an
                // "action" key, but the entry is still added.
                if(en.getType() == Utils.AUDIO_ANNOTATION){
                    map.put("action", "annotation_audio");
                }else if(en.getType() == Utils.GPS_ANNOTATION){
                    map.put("action", "annotation_gps");
                }else if(en.getType() == Utils.IMAGE_ANNOTATION){
                    map.put("action", "annotation_image");
                }else if(en.getType() == Utils.OBSERVATION_ANNOTATION){
                    map.put("action", "annotation_observation");
                }
                data.add(map);
            }
        }
        // The delete runs only after the loop, so the list being iterated is never changed during
        // iteration.
        if(!annotationOrMigrated.isEmpty()){
            daoSession.getEAnnotationOrderDao().deleteByKeyInTx(annotationOrMigrated);
        }


        // Remittance annotations are looked up only by the given user id, not by the linked
        // distributor id used for order annotations above.
        List<EAnnotationRemittance> annotationRemittanceList = daoSession.getEAnnotationRemittanceDao().queryBuilder().where(EAnnotationRemittanceDao.Properties.Sync.eq(true), EAnnotationRemittanceDao.Properties.UserId.eq(distributorGreenrobotId)).list();
        List<String> annotationRemMigrated = new ArrayList<>();
        for(EAnnotationRemittance en : annotationRemittanceList){
            // As with order annotations, a remittance id of 0 means the row is deleted, not
            // queued.
            if(en.getRemittanceId() == 0){
                annotationRemMigrated.add(en.getId());
            }else{
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", en.getRemittanceId());
                map.put("type", "annotation");
                map.put("entity", "annotation_remittance");
                map.put("entity_id", en.getId());
                if(en.getType() == Utils.AUDIO_ANNOTATION){
                    map.put("action", "annotation_audio");
                }else if(en.getType() == Utils.GPS_ANNOTATION){
                    map.put("action", "annotation_gps");
                }else if(en.getType() == Utils.IMAGE_ANNOTATION){
                    map.put("action", "annotation_image");
                }else if(en.getType() == Utils.OBSERVATION_ANNOTATION){
                    map.put("action", "annotation_observation");
                }
                data.add(map);
            }
        }
        if(!annotationRemMigrated.isEmpty()){
            daoSession.getEAnnotationRemittanceDao().deleteByKeyInTx(annotationRemMigrated);
        }

        List<EOrder> orderList = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.Sync.eq(true), EOrderDao.Properties.DistributorId.eq(distributorGreenrobotId)).list();

        if(distributor != null){
            try{
                orderList.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.Sync.eq(true), EOrderDao.Properties.DistributorId.eq(distributor.getDistributor())).list());
            }catch(Exception e){

            }
        }
        for(EOrder ed: orderList){
            HashMap<String, Object> map = new HashMap<>();
            // For orders and remittances, "id" and "entity_id" carry the same value, while
            // annotations use the parent id and their own id.
            map.put("id", ed.getTransationID());
            map.put("type", "order");
            map.put("action", "confirmed_order");
            map.put("entity", "order");
            map.put("entity_id", ed.getTransationID());
            data.add(map);
        }
        List<ERemittance> remittanceList = daoSession.getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.Sync.eq(true), ERemittanceDao.Properties.DistributorId.eq(distributorGreenrobotId)).list();
        for(ERemittance er : remittanceList){
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", er.getRemittanceID());
            map.put("type", "remittance");
            map.put("action", "confirmed_remittance");
            map.put("entity", "remittance");
            map.put("entity_id", er.getRemittanceID());
            data.add(map);
        }


        return data;
    }

    /**
     * Unlike the per-distributor queue, rows with order id 0 are neither filtered nor deleted
     * here. Only annotations are queued, not the order itself.
     */
    private LinkedList<HashMap<String,Object>> getPendingByOrderSync(Long orderId){
        LinkedList<HashMap<String, Object>> data = new LinkedList<>();

        List<EAnnotationOrder> annotationOrderList = daoSession.getEAnnotationOrderDao().queryBuilder().where(EAnnotationOrderDao.Properties.Sync.eq(true), EAnnotationOrderDao.Properties.OrderId.eq(orderId)).list();

        for(EAnnotationOrder en : annotationOrderList){
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", en.getOrderId());
            map.put("entity_id", en.getId());
            map.put("type", "annotation");
            map.put("entity", "annotation_order");
            if(en.getType() == Utils.AUDIO_ANNOTATION){
                map.put("action", "annotation_audio");
            }else if(en.getType() == Utils.GPS_ANNOTATION){
                map.put("action", "annotation_gps");
            }else if(en.getType() == Utils.IMAGE_ANNOTATION){
                map.put("action", "annotation_image");
            }else if(en.getType() == Utils.OBSERVATION_ANNOTATION){
                map.put("action", "annotation_observation");
            }
            data.add(map);
        }


        return data;
    }

    /**
     * Counts assigned orders for this id plus the linked distributor id. There is no try block
     * here, unlike the pending counters.
     */
    private Long getDeliveryVoucher(Long distributorId){
        IDistributor distributor = getSession(distributorId);
        Long vouchers = (long) daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributorId), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER)).list().size();
        if(distributor != null){
            vouchers += daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER)).list().size();
        }
        return vouchers;
    }

    private Long getRemittances(Long distributorId){
        Long remittances = (long) daoSession.getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.DistributorId.eq(distributorId), ERemittanceDao.Properties.Status.eq(Utils.ASSIGNED_REMITTANCE)).list().size();
        return remittances;
    }

    /**
     * The cache is cleared only when the distributor row exists and was updated. An unknown id
     * does nothing.
     */
    private void upSyncLastDate(Date syncDate, Long distributorGreenrobotId){
        EDistributor distributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Id.eq(distributorGreenrobotId)).unique();
        if(distributor!=null){
            distributor.setSyncLastDate(syncDate);
            daoSession.getEDistributorDao().update(distributor);
            cacheClear();
        }
    }

    private Boolean upDistributor(EDistributor distributor){
        daoSession.getEDistributorDao().update(distributor);
        return true;
    }

    /**
     * unique() returns null when no row matches. Callers treat null as having no linked
     * distributor.
     */
    private IDistributor getSession(Long sessionId){
        IDistributor distributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Id.eq(sessionId)).unique();
        return distributor;
    }

    private IDistributor getSession(String email){
        IDistributor distributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Email.eq(email)).unique();
        return distributor;
    }

    /**
     * Besides clearing the session flag, this resets the stored session id to -1. It returns false
     * and leaves the stored id untouched when no row matches.
     */
    private Boolean closedSession(Long id){
        EDistributor distributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Id.eq(id)).unique();
        if(distributor!=null){
            distributor.setSession(false);
            daoSession.getEDistributorDao().update(distributor);
            Utils.setSessionId(-1L, context);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns every distributor whose session flag is true, which may be more than one row.
     */
    private List<EDistributor> sessionOpened(){
        List<EDistributor> distributors = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Session.eq(true)).list();
        return distributors;
    }

    private List<EExpenseReport> getExpenseReport(Long distributorGId){
        List<EExpenseReport> expenseReports = daoSession.getEExpenseReportDao().queryBuilder().where(EExpenseReportDao.Properties.DistributorId.eq(distributorGId)).list();
        return expenseReports;
    }

    private List<ETransfer> getTransfer(Long distributorGId){
        List<ETransfer> transfers = daoSession.getETransferDao().queryBuilder().where(ETransferDao.Properties.DistributorId.eq(distributorGId)).list();
        return transfers;
    }

    private void removeExpenseReport(String expenseReportId){
        daoSession.getEExpenseReportDao().deleteByKey(expenseReportId);
    }

    private void removeTransfer(String transferId){
        daoSession.getETransferDao().deleteByKey(transferId);
    }

    /**
     * ORDER_HISTORY ignores the state filter and returns orders in every state for the
     * municipality. Any other value filters by that exact state.
     */
    private List<EOrder> getOrders(Long distributorId, Long state, String muncipalityCode){
        IDistributor distributor = getSession(distributorId);
        List<EOrder> orderList;
        if(state.equals(Utils.ORDER_HISTORY)){
            orderList = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributorId), EOrderDao.Properties.MunicipalityName.eq(muncipalityCode)).orderAsc(EOrderDao.Properties.Shipping).list();
            if(distributor != null){
                orderList.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor.getDistributor()), EOrderDao.Properties.MunicipalityName.eq(muncipalityCode)).orderAsc(EOrderDao.Properties.Shipping).list());
            }
        }else{
            orderList = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributorId), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.MunicipalityName.eq(muncipalityCode)).orderAsc(EOrderDao.Properties.Shipping).list();
            if(distributor != null){
                orderList.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor.getDistributor()), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.MunicipalityName.eq(muncipalityCode)).orderAsc(EOrderDao.Properties.Shipping).list());
            }
        }

        // Sorting by transaction ID after merging both lists sets the final order, so the
        // per-query ascending Shipping order only decides ties where IDs compare equal.
        Collections.sort(orderList, (lhs, rhs) -> lhs.getTransationID().compareTo(rhs.getTransationID()));


        return orderList;
    }

}
