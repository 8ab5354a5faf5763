package com.zalmerel.distributor.logic.controller;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.IApplicationCallback;
import com.zalmerel.distributor.logic.impl.IConnectivityController;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.logic.impl.IInternetAvailable;
import com.zalmerel.distributor.persistence.domain.ConfirmRemittance;
import com.zalmerel.distributor.persistence.domain.ReleaseRemittance;
import com.zalmerel.distributor.persistence.domain.Remittance;
import com.zalmerel.distributor.persistence.domain.SelectedRemittance;
import com.zalmerel.distributor.persistence.entities.DaoSession;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.entities.EDistributorDao;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.persistence.entities.ERemittanceDao;
import com.zalmerel.distributor.security.log.Logger;
import com.zalmerel.distributor.view.common.Utils;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs remittance state with the server and mirrors the results into the local greenDAO tables.
 * Every outcome is reported through IApplicationCallback.getSyncResult as a map with "code" and
 * "message", plus "count" for batch operations.
 */
public class DatabaseController implements IDatabaseController {
    DaoSession daoSession;
    Context context;
    IControllerManager manager;

    /**
     * Fetches remittances confirmed between the two dates as a form-encoded POST. The response is
     * handled in processRemittancesByRange, and any network error goes to processRequestError.
     */
    private void remittancesConfirmedByRangeRequest (final IConnectivityController connectivityController, final HashMap<String, Object> result,
                                                     final IApplicationCallback callback, final String token, String startDate,
                                                     String endDate, final Long sessionId) {
        Map<String, String> headerMap = new HashMap<>();
        Utils.AddValuesToHeaderMap(headerMap, context, token);

        HashMap<String, Object> params = new HashMap<>();
        params.put("DateFrom", startDate);
        params.put("DateTo", endDate);

        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_REMITTANCES_CONFIRMED_BY_RANGE_V1);
        Response.Listener<String> listener = response -> processRemittancesByRange(callback, response, result, sessionId);
        Response.ErrorListener errorListener = error -> processRequestError(error, result, callback);
        connectivityController.makeRequestFormUrlEncoded(Request.Method.POST, url, listener, errorListener, context, params, loadCertificate(context), headerMap);
    }

    private void processRemittancesByRange(IApplicationCallback callback, String response, HashMap<String, Object> result, Long sessionId) {
        Integer counter = 0;
        try {
            Logger.e(context, "ApplicationController - processRemittancesByRange ", response);
            // The date pattern carries no zone, so server timestamps are read in the device's
            // default time zone. The select and release paths use the same pattern.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            Type listType = new TypeToken<ArrayList<Remittance>>() {}.getType();
            ArrayList<Remittance> response_remittances = gson.fromJson(response, listType);

            EDistributor distributor = daoSession.getEDistributorDao().queryBuilder()
                    .where(EDistributorDao.Properties.Id.eq(sessionId))
                    .unique();

            // If the session id matches no stored distributor, nothing is written and the count
            // stays 0. The caller still receives code 200 with the "no remittances" message.
            if (distributor != null) {

                for (Remittance remittance : response_remittances) {
                    ERemittance eRemittance = new ERemittance();
                    eRemittance.setRecipientName(remittance.fldRecipientName);
                    eRemittance.setRecipientAddress(remittance.fldRecipientAddress);
                    eRemittance.setRecipientPhone(remittance.fldRecipientPhone);
                    eRemittance.setRecipientLocality(remittance.fldLocalityNameSpa);
                    eRemittance.setRecipientProvince(remittance.fldProvinceNameSpa);
                    eRemittance.setRemittanceID(remittance.fldRemittanceID);
                    eRemittance.setAmount(remittance.fldRemittanceAmount);
                    // Null name parts are concatenated as the text "null" by Java string joining.
                    eRemittance.setClientName(remittance.fldClientFirstName + " " + remittance.fldClientLastName);
                    eRemittance.setStatus(Utils.CONFIRMED_REMITTANCE);
                    // A missing server date is replaced by the current time, so created, selected
                    // and delivery are never null on stored confirmed rows. The log lines below
                    // depend on that when they call toString().
                    eRemittance.setCreated((remittance.RemittanceDateCreated == null) ? new Date() : remittance.RemittanceDateCreated);
                    eRemittance.setSelected((remittance.fldPaymentDate == null) ? new Date() : remittance.fldPaymentDate);
                    eRemittance.setDelivery((remittance.stateChangeDate == null) ? new Date() : remittance.stateChangeDate);
                    // Every recovered row is tied to the current session's distributor, whatever
                    // the server response holds.
                    eRemittance.setDistributorId(sessionId);
                    eRemittance.setProviderId(remittance.ProviderId);
                    eRemittance.setServiceOrderId(remittance.fldServiceOrderId);

                    // Insert new remittances, overwrite the ones already stored
                    ERemittance localRemittance = daoSession.getERemittanceDao().queryBuilder()
                            .where(ERemittanceDao.Properties.RemittanceID.eq(remittance.fldRemittanceID))
                            .unique();

                    if (localRemittance == null) {
                        daoSession.getERemittanceDao().insert(eRemittance);
                        Logger.e(context, "ApplicationController - processRemittancesByRange",
                                "Recuperando remesas confirmadas [Insert]: RemittanceId" + remittance.fldRemittanceID
                                        + " Selection Date: " + eRemittance.getSelected().toString()
                                        + " Delivery Date: " + eRemittance.getDelivery().toString());

                    } else {
                        daoSession.getERemittanceDao().update(eRemittance);
                        Logger.e(context, "ApplicationController - processRemittancesByRange",
                                "Recuperando remesas confirmadas [Update]: RemittanceId" + remittance.fldRemittanceID
                                        + " Selection Date: " + eRemittance.getSelected().toString()
                                        + " Delivery Date: " + eRemittance.getDelivery().toString());
                    }
                    // The count includes both inserted and overwritten rows. For example, 3 new
                    // rows and 2 existing ones report 5.
                    counter++;
                }
                // The cache is cleared only when rows may have changed, which is inside the
                // distributor branch.
                cacheClear();
            }
            String message =  (counter > 0 ) ? "Se recuperaron " + counter + " remesas" : "No se recuperaron remesas para rango de fechas." ;
            Logger.e(context, "ApplicationController - processRemittancesByRange", message );
            result.put("code", 200);
            result.put("message", message);
            result.put("count", counter);
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processRemittancesByRange", "Error: " +  e.toString());
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Tries Wi-Fi first and mobile data second. Each path checks real internet reachability before
     * sending, and the request runs only from the onInternetAvailable callback. Every failure
     * branch reports code 404 with a message that names which link failed. The same pattern is
     * used for release and confirm.
     */
    private void remittancesSelectedService(IApplicationCallback callback, String token, Long sessionId, List<String> remittances) {
        // One result map per call. Only one branch ever fills it and calls the callback.
        final HashMap<String, Object> result = new HashMap<>();
        IConnectivityController connectivityController = manager.getConnectionController();
        if(connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesSelectedRequest(connectivityController, result, callback, token, sessionId, remittances);
                }

                @Override
                public void onNotAvailable(){
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else if ( connectivityController.isMobileDataAvailable(context) ) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesSelectedRequest(connectivityController, result, callback, token, sessionId, remittances);
                }

                @Override
                public void onNotAvailable(){
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }

    private void remittancesSelectedRequest (final IConnectivityController connectivityController, final HashMap<String, Object> result,
                                             final IApplicationCallback callback, final String token, final Long sessionId, List<String> selectedRemittances) {

        Map<String, String> headerMap = new HashMap<>();
        Utils.AddValuesToHeaderMap(headerMap, context, token);

        // The body is a bare JSON array of id strings, for example ["12","15"], and not an object.
        JSONArray jarray = new JSONArray();
        for (String remittancesId: selectedRemittances) {
            jarray.put(remittancesId);
        }

        Log.e(DatabaseController.class.getName(), "remittancesSelectedRequest : " + jarray.toString());

        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_REMITTANCES_SELECTED);
        Response.Listener<String> listener = response -> processRemittancesSelected(callback, response, result, sessionId);
        Response.ErrorListener errorListener =  error -> processRequestError(error, result, callback);
        connectivityController.makeRequestJsonArrayBody(Request.Method.POST, url, listener, errorListener, context, jarray, loadCertificate(context), headerMap);
    }

    /**
     * Marks each remittance the server accepted as assigned to this distributor and records a bank
     * entry for its amount. A malformed body is reported as code 500.
     */
    private void processRemittancesSelected(IApplicationCallback callback, String response, HashMap<String, Object> result, Long sessionId) {
        try {
            Logger.e(context, "ApplicationController - processRemittancesSelected ", response);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            Type listType = new TypeToken<ArrayList<SelectedRemittance>>() {}.getType();
            ArrayList<SelectedRemittance> response_remittances = gson.fromJson(response, listType);

            Integer couter = 0;
            for (SelectedRemittance remittance : response_remittances) {
                ERemittance erRemittance = getRemittance(remittance.fldRemittanceID);
                // The status is matched case-insensitively against "ok". Entries with any other
                // status are skipped and not counted. The local row from getRemittance is used
                // without a null check on this path.
                if (remittance.status.toLowerCase().equals("ok")) {
                    erRemittance.setStatus(Utils.ASSIGNED_REMITTANCE);
                    erRemittance.setDistributorId(sessionId);
                    // On this path the selection date comes from the server's payment date, with
                    // no fallback to the current time.
                    erRemittance.setSelected(remittance.fldPaymentDate);
                    // A newly assigned remittance has not been delivered yet, so any earlier
                    // delivery date is cleared.
                    erRemittance.setDelivery(null);

                    upRemittance(erRemittance);
                    couter++;
                    insertOrUpdateBank(erRemittance.getAmount(), erRemittance.getRemittanceID(), erRemittance.getSelected(), sessionId, "Remesa asignada.", 0);
                }

            }
            // The cache is cleared even when nothing was assigned.
            cacheClear();
            String message =  (couter > 0 ) ? "Se pudieron seleccionar " + couter + " remesas." : "No se pudo seleccionar ninguna remesa." ;
            Logger.e(context, "ApplicationController - processRemittancesSelected", message);
            result.put("code", 200);
            result.put("message", message);
            result.put("count", couter);
            callback.getSyncResult(true, result);

        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processRemittancesSelected", "Error: " +  e.toString());
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    private void remittancesReleaseService(IApplicationCallback callback, String token, String email, List<String> remittances) {
        final HashMap<String, Object> result = new HashMap<>();
        IConnectivityController connectivityController = manager.getConnectionController();
        if(connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesReleaseRequest(connectivityController, result, callback, token, email, remittances);
                }

                @Override
                public void onNotAvailable(){
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else if ( connectivityController.isMobileDataAvailable(context) ) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesReleaseRequest(connectivityController, result, callback, token, email, remittances);
                }

                @Override
                public void onNotAvailable(){
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }

    private void remittancesReleaseRequest (final IConnectivityController connectivityController, final HashMap<String, Object> result,
                                            final IApplicationCallback callback, final String token, final String email, List<String> selectedRemittances) {

        Map<String, String> headerMap = new HashMap<>();
        Utils.AddValuesToHeaderMap(headerMap, context, token);

        JSONArray jarray = new JSONArray();
        for (String remittancesId: selectedRemittances) {
            jarray.put(remittancesId);
        }
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_REMITTANCES_RELEASE);
        Response.Listener<String> listener = response -> processRemittancesRelease(callback, response, result, email);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                processRequestError(error, result, callback);
            }
        };
        connectivityController.makeRequestJsonArrayBody(Request.Method.POST, url, listener, errorListener, context, jarray, loadCertificate(context), headerMap);
    }

    /**
     * Returns each released remittance to the unassigned state and books a negative bank entry.
     * Ids from the server that have no local row are ignored and not counted.
     */
    private void processRemittancesRelease(IApplicationCallback callback, String response, HashMap<String, Object> result, String email) {
        try {
            Logger.e(context, "ApplicationController - processRemittancesRelease ", response);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type listType = new TypeToken<ArrayList<ReleaseRemittance>>() {}.getType();
            ArrayList<ReleaseRemittance> response_remittances = gson.fromJson(response, listType);

            Integer couter = 0;
            for (ReleaseRemittance remittance : response_remittances) {
                // The server sends the order id as text with a "c2c" prefix in any letter case.
                // Lowercasing before stripping lets "C2C123" and "c2c123" both become 123. A value
                // that is not numeric after stripping throws NumberFormatException, which the
                // JsonSyntaxException handler below does not catch.
                Long remittanceId = Long.valueOf(remittance.serviceOrderId.toLowerCase().replace("c2c", ""));
                ERemittance erRemittance = getRemittance(remittanceId);
                if (erRemittance != null) {
                    erRemittance.setStatus(Utils.UNASSIGNED_REMITTANCE);
                    erRemittance.setDistributorId(null);
                    // Releasing clears the owner and both dates, so the row looks like one that
                    // was never assigned.
                    erRemittance.setSelected(null);
                    erRemittance.setDelivery(null);

                    upRemittance(erRemittance);
                    couter++;

                    // A release books the negated amount, so 50.0 becomes -50.0, and passes 1 as
                    // the last argument where assignment passes 0. The session is looked up by
                    // email here, because release requests carry an email and not a session id.
                    insertOrUpdateBank(erRemittance.getAmount() * -1.0, erRemittance.getRemittanceID(), erRemittance.getSelected(),getSession(email).getId(),"Remesa Liberada", 1);
                }
            }

            cacheClear();
            String message =  (couter > 0 ) ? "Se pudieron librar " + couter + " remesas." : "No se pudieron liberar ninguna remesa." ;
            Logger.e(context, "ApplicationController - processRemittancesRelease", message);
            result.put("code", 200);
            result.put("message", message);
            result.put("count", couter);
            callback.getSyncResult(true, result);

        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processRemittancesRelease", "Error: " +  e.toString());
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Confirms delivery of a single remittance. On success, the local row for this distributor is
     * marked confirmed with the current time as its delivery date.
     */
    private void remittanceConfirmedService(IApplicationCallback callback, String token, Long sessionId, ConfirmRemittance request) {
        final HashMap<String, Object> result = new HashMap<>();
        IConnectivityController connectivityController = manager.getConnectionController();
        if(connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesConfirmedRequest(connectivityController, result, callback, token, sessionId, request);
                }

                @Override
                public void onNotAvailable(){
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else if ( connectivityController.isMobileDataAvailable(context) ) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesConfirmedRequest(connectivityController, result, callback, token, sessionId, request);
                }

                @Override
                public void onNotAvailable(){
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }

    private void remittancesConfirmedRequest(IConnectivityController connectivityController, final HashMap<String, Object> result,
                                             final IApplicationCallback callback, final String token, final Long sessionId,
                                             ConfirmRemittance request) {

        Map<String, String> headerMap = new HashMap<>();
        Utils.AddValuesToHeaderMap(headerMap, context, token);

        // If serialization fails, json stays null, and an empty object is sent in its place below.
        JSONObject json = null;
        Gson gson = new Gson();
        try {
            json = new JSONObject(gson.toJson(request));
            Log.e(DatabaseController.class.getName(), "remittancesConfirmedRequest: " + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_REMITTANCES_CONFIRMED);

        Response.Listener<String> listener = response -> processRemittancesConfirmed(callback, response, result, sessionId,
                Long.valueOf(request.ServiceOrderId.replace("C2C", "")));
        Response.ErrorListener errorListener = error -> processRequestError(error, result, callback);
        connectivityController.makeRequestJsonBody(Request.Method.POST, url, listener, errorListener, context,
                (json != null) ? json : new JSONObject(), loadCertificate(context), headerMap);
    }

    private void processRemittancesConfirmed(IApplicationCallback callback, String response, HashMap<String, Object> result, Long sessionId, Long remittanceId) {
        Gson gson = new Gson();
        Type type = new TypeToken<ConfirmRemittance>() {}.getType();
        try {
            Logger.e(context, "ApplicationController - processRemittancesConfirmed ", response);
            // The parsed object is discarded. The call only tests whether the body is a
            // ConfirmRemittance JSON object. A bare id such as "789" throws JsonSyntaxException
            // and falls through to the id check in the catch block.
            gson.fromJson(response, type);
            // The lookup requires both the remittance id and the current distributor, so a
            // remittance assigned to someone else is never confirmed here. greenDAO's unique()
            // returns null when no row matches and throws when more than one row matches.
            ERemittance erRemittance = daoSession.getERemittanceDao().queryBuilder()
                    .where(ERemittanceDao.Properties.RemittanceID.eq(remittanceId),
                            ERemittanceDao.Properties.DistributorId.eq(sessionId))
                    .unique();

            erRemittance.setStatus(Utils.CONFIRMED_REMITTANCE);
            // The delivery time is taken from the device clock when the answer arrives, not from
            // the server.
            erRemittance.setDelivery(new Date());
            daoSession.getERemittanceDao().update(erRemittance);

            cacheClear();

            Logger.e(context, "ApplicationController - processRemittancesConfirmed", "Confirmando Remesa. Distribuidor: " + sessionId + " RemittanceId: " + erRemittance.getRemittanceID()
                    + " Delivery date: " + erRemittance.getDelivery().toString());
            result.put("code", 200);
            result.put("message", "La remesa ha sido confirmada.");
            callback.getSyncResult(true, result);
        } catch ( JsonSyntaxException e) {
            // The server may answer with just the confirmed remittance id
            if (Long.valueOf(response.replace("\"","")).equals(remittanceId)) {

                ERemittance erRemittance = daoSession.getERemittanceDao().queryBuilder()
                        .where(ERemittanceDao.Properties.RemittanceID.eq(remittanceId),
                                ERemittanceDao.Properties.DistributorId.eq(sessionId))
                        .unique();

                erRemittance.setStatus(Utils.CONFIRMED_REMITTANCE);
                erRemittance.setDelivery(new Date());
                daoSession.getERemittanceDao().update(erRemittance);

                cacheClear();

                Logger.e(context, "ApplicationController - processRemittancesConfirmed", "Confirmando Remesa. Distribuidor: " + sessionId + " RemittanceId: " + erRemittance.getRemittanceID()
                        + " Delivery date: " + erRemittance.getDelivery().toString());
                result.put("code", 200);
                result.put("message", "La remesa ha sido confirmada.");
                callback.getSyncResult(true, result);
            } else {
                Logger.e(context, "ApplicationController - processRemittancesConfirmed", "Remesa no confirma. Distribuidor: " + sessionId + " Body" + response);
                result.put("code", 303);
                result.put("message", "La remesa no pudo ser confirmada.");
                callback.getSyncResult(false, result);
            }
        }
    }

}
