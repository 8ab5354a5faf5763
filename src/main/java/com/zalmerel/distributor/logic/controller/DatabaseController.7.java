package com.zalmerel.distributor.logic.controller;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.IApplicationCallback;
import com.zalmerel.distributor.logic.impl.IConnectivityController;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.logic.impl.IInternetAvailable;
import com.zalmerel.distributor.persistence.domain.Addresses;
import com.zalmerel.distributor.persistence.domain.DOrderIds;
import com.zalmerel.distributor.persistence.domain.Order;
import com.zalmerel.distributor.persistence.entities.DaoSession;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.security.log.Logger;
import com.zalmerel.distributor.view.common.Utils;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs each server call in two stages: a connectivity check, then the HTTP request. Every outcome
 * is reported once through IApplicationCallback.getSyncResult with a map that holds "code" and
 * either "message" or "body".
 */
public class DatabaseController implements IDatabaseController {

    IControllerManager manager = null;
    Context context = null;
    DaoSession daoSession;

    /**
     * Checks Wi-Fi first and falls back to mobile data. The message tells the user which path
     * failed: Wi-Fi without internet, data without internet, or no data connection at all.
     */
    private void mobileAccessControlService(final IApplicationCallback callback, final String token) {
        // This map is shared between the connectivity callbacks and the request listeners, so the
        // final result is filled into the same instance.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    mobileAccessControlRequest(connectivityController, result, callback, token);
                }

                @Override
                public void onNotAvailable() {
                    // 404 marks a local connectivity failure here, not a server response. Callers
                    // cannot tell it apart from a real HTTP 404 by the code alone.
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    // Failure paths tolerate a null callback. The success handlers call it
                    // directly, so a callback is required whenever the request can go out.
                    if (callback != null) {
                        callback.getSyncResult(false, result);
                    }
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        mobileAccessControlRequest(connectivityController, result, callback, token);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        if (callback != null) {
                            callback.getSyncResult(false, result);
                        }
                    }
                }, context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                if (callback != null) {
                    callback.getSyncResult(false, result);
                }
            }
        }
    }

    private void mobileAccessControlRequest(IConnectivityController connectivityController, final HashMap<String, Object> result,
                                            final IApplicationCallback callback, String token) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        // The access-control POST sends an empty JSON object. The server relies on the headers
        // that AddValuesToHeaderMap adds from the token.
        JSONObject body = new JSONObject();
        Log.e(DatabaseController.class.getName(), body.toString());
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_MobileAccessControl);
        Log.e(DatabaseController.class.getName(), url);
        Response.Listener<String> onSuccess = response -> processMobileAccessControl(callback, response, result);
        Response.ErrorListener onError = error -> processRequestError(error, result, callback);
        // Every request in this class passes the certificate from loadCertificate, so each
        // connection uses the same certificate handling.
        connectivityController.makeRequestJsonBody(Request.Method.POST, url, onSuccess, onError, context, body, loadCertificate(context), headers);
    }

    /**
     * The raw response string is passed on unparsed under "body". The caller interprets it.
     */
    private void processMobileAccessControl(IApplicationCallback callback, String response, HashMap<String, Object> result) {
        result.put("code", 200);
        result.put("body", response);
        callback.getSyncResult(true, result);
    }

    /**
     * Sends the current position together with the active flag. Location must be non-null, because
     * its coordinates are read without a check.
     */
    private void sendMyCurrentLocationService(final IApplicationCallback callback, final String token, final Location location, final Boolean active, final Long distributorId) {
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    sendMyCurrentLocationRequest(connectivityController, result, callback, token, location, active, distributorId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    if (callback != null) {
                        callback.getSyncResult(false, result);
                    }
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        sendMyCurrentLocationRequest(connectivityController, result, callback, token, location, active, distributorId);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        if (callback != null) {
                            callback.getSyncResult(false, result);
                        }
                    }
                }, context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                if (callback != null) {
                    callback.getSyncResult(false, result);
                }
            }
        }
    }

    private void sendMyCurrentLocationRequest(IConnectivityController connectivityController, final HashMap<String, Object> result,
                                              final IApplicationCallback callback, String token, final Location location,
                                              final Boolean active, final Long distributorId) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        JSONObject body = null;
        try {
            body = new JSONObject();
            // All values are sent as strings. For example, active=true with distributorId 42 gives
            // "true" and "42", and a null Boolean or Long becomes "null".
            body.put("coordActive", String.valueOf(active));
            body.put("idDistributor", String.valueOf(distributorId));
            // Coordinates are sent as Double.toString text, so -82.38 becomes "-82.38" with full
            // precision and no rounding.
            body.put("longitude", String.valueOf(location.getLongitude()));
            // The key name must match the field name the server expects. Do not rename it.
            body.put("latitud", String.valueOf(location.getLatitude()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(DatabaseController.class.getName(), body.toString());
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_UPDATE_CURRENT_POSITION);
        Log.e(DatabaseController.class.getName(), url);
        Response.Listener<String> onSuccess = response -> processMyCurrentLocation(callback, response, result);
        Response.ErrorListener onError = error -> processRequestError(error, result, callback);
        // The position update uses PUT, while the other server calls in this class use POST.
        connectivityController.makeRequestJsonBody(Request.Method.PUT, url, onSuccess, onError, context, body, loadCertificate(context), headers);
    }

    private void processMyCurrentLocation(IApplicationCallback callback, String response, HashMap<String, Object> result) {
        Log.e(DatabaseController.class.getName(), "processMyCurrentLocation: " + response);
        result.put("code", 200);
        result.put("body", response);
        callback.getSyncResult(true, result);
    }

    /**
     * Requests a snap-to-road result from the roads API. Unlike the other calls, it sends no token
     * headers.
     */
    private void snapToRoadService(final IApplicationCallback callback,
                                   final String locations,
                                   final Boolean interpolation,
                                   final String key) {
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    snapToRoadRequest(connectivityController, result, callback, locations, interpolation, key);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    if (callback != null) {
                        callback.getSyncResult(false, result);
                    }
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        snapToRoadRequest(connectivityController, result, callback, locations, interpolation, key);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        if (callback != null) {
                            callback.getSyncResult(false, result);
                        }
                    }
                }, context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                if (callback != null) {
                    callback.getSyncResult(false, result);
                }
            }
        }
    }

    private void snapToRoadRequest(IConnectivityController connectivityController, final HashMap<String, Object> result,
                                   final IApplicationCallback callback, final String locations, final Boolean interpolation, final String key) {
        String url = context.getString(R.string.URL_SERVER_API_GOOGLE_ROADS) + context.getString(R.string.URL_ROADS_SNAP_TO_ROADS);
        // The locations string is appended as-is, without URL encoding, so callers must pass it in
        // its final form. For example, "1.0,2.0|3.0,4.0" with interpolation false gives
        // "?path=1.0,2.0|3.0,4.0&interpolate=false".
        url += "?path=" + locations + "&interpolate=" + interpolation;
        // The API key is appended after logging so it never reaches the log
        Log.e(DatabaseController.class.getName(), url);
        url += "&key=" + key;
        // GET with an empty JSON body and an empty header map. All parameters travel in the query
        // string.
        connectivityController.makeRequestJsonBody(Request.Method.GET, url,
                response -> processSnapToRoad(callback, response, result),
                error -> processRequestError(error, result, callback),
                context,
                new JSONObject(),
                loadCertificate(context),
                new HashMap<>());
    }

    private void processSnapToRoad(IApplicationCallback callback, String response, HashMap<String, Object> result) {
        Log.e(DatabaseController.class.getName(), "processSnapToRoad: " + response);
        result.put("code", 200);
        result.put("body", response);
        callback.getSyncResult(true, result);
    }

    /**
     * Asks the server for the current state of the given order ids and merges the answer into the
     * local database under sessionId.
     */
    private void ordersByArrayService(final IApplicationCallback callback, final String token, final Long distributorId, final DOrderIds ids, final Long sessionId) {
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    ordersByArrayRequest(connectivityController, result, callback, token, distributorId, ids, sessionId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    if (callback != null) {
                        callback.getSyncResult(false, result);
                    }
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        ordersByArrayRequest(connectivityController, result, callback, token, distributorId, ids, sessionId);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        if (callback != null) {
                            callback.getSyncResult(false, result);
                        }
                    }
                }, context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                if (callback != null) {
                    callback.getSyncResult(false, result);
                }
            }
        }
    }

    private void ordersByArrayRequest(IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, String token, Long distributorId, DOrderIds ids, final Long sessionId) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        JSONObject jsonObject = null;
        try {
            // The ids are serialized through Gson and then reparsed into a JSONObject. If that
            // fails, jsonObject stays null and the request is still sent with a null body.
            jsonObject = new JSONObject(new Gson().toJson(ids));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The distributor id is the last path segment. For example, 15 gives
        // ".../api/distributor/ordersByArray/15".
        String url = context.getString(R.string.URL_SERVER) + "api/distributor/ordersByArray/" + distributorId;
        // The success handler receives sessionId, not the shared result map, because
        // processOrdersByArray builds its own result.
        Response.Listener<String> onSuccess = response -> processOrdersByArray(callback, response, sessionId);
        Response.ErrorListener onError = error -> processRequestError(error, result, callback);
        connectivityController.makeRequestJsonBody(Request.Method.POST, url, onSuccess, onError, context, jsonObject, loadCertificate(context), headers);
    }

    /**
     * Reconciles the local orders with the server's view of them. Only orders already stored
     * locally are touched, and incoming orders with no local match are ignored.
     */
    private void processOrdersByArray(IApplicationCallback callback, String response, Long sessionId) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Order>>() {
            }.getType();
            ArrayList<Order> ordersList = gson.fromJson(response, type);
            // The session is loaded once before the loop, because the branch that compares against
            // the server's distributor needs it.
            IDistributor session = getSession(sessionId);
            for (Order e : ordersList) {
                // Orders are matched by transaction id within this session. A null result means
                // the order is not stored locally, so it is skipped.
                EOrder eOrder = getOrder(e.transationId, sessionId);
                if (eOrder != null) {
                    // The server status is applied to the in-memory entity first. It is persisted
                    // only on the update branches; on the delete branches it is simply dropped.
                    eOrder.setState(e.status);
                    // If the stored distributor equals the server's distributor, the order is
                    // reassigned to the session id and saved.
                    if (eOrder.getDistributorId().equals(e.distributorId)) {
                        eOrder.setDistributorId(sessionId);
                        daoSession.getEOrderDao().update(eOrder);
                    } else {
                        // The stored distributor already equals the session id. The order is kept
                        // only while the session's distributor still equals the server's
                        // distributor; otherwise the server has moved the order elsewhere, so it
                        // is deleted.
                        if (eOrder.getDistributorId().equals(sessionId)) {
                            if (session.getDistributor().equals(e.distributorId)) {
                                daoSession.getEOrderDao().update(eOrder);
                            } else {
                                daoSession.getEOrderDao().delete(eOrder);
                            }
                        } else {
                            // The order belongs neither to the server's distributor nor to this
                            // session, so it is deleted locally.
                            daoSession.getEOrderDao().delete(eOrder);
                        }
                    }
                }
            }
            // Success is reported only after every order has been processed. A malformed response
            // is caught below and reported with code 500 instead.
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("message", "");
            callback.getSyncResult(true, result);
        } catch (com.google.gson.JsonSyntaxException e) {
            String msg = "ApplicationController - processOrdersByArray";
            Logger.e(context, msg, "Error: " + e.toString());
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Confirms the given delivery address ids for a distributor.
     */
    private void confirmDeliveryAddressesService(final IApplicationCallback callback,
                                                 final String token,
                                                 final Long distributorId,
                                                 final List<Integer> deliveryAddresses) {
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    confirmDeliveryAddresses(connectivityController, result, callback, token, distributorId, deliveryAddresses);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    if (callback != null) {
                        callback.getSyncResult(false, result);
                    }
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        confirmDeliveryAddresses(connectivityController, result, callback, token, distributorId, deliveryAddresses);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        if (callback != null) {
                            callback.getSyncResult(false, result);
                        }
                    }
                }, context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                if (callback != null) {
                    callback.getSyncResult(false, result);
                }
            }
        }
    }

    private void confirmDeliveryAddresses(IConnectivityController connectivityController,
                                          final HashMap<String, Object> result,
                                          final IApplicationCallback callback,
                                          final String token,
                                          final Long distributorId,
                                          final List<Integer> deliveryAddresses) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        // Both address calls send the same Addresses payload: the distributor id plus the list of
        // address ids. Only the endpoint differs.
        Addresses ad = new Addresses();
        ad.distributor = distributorId;
        ad.deliveryAddresses = deliveryAddresses;
        JSONObject jsonObject = null;
        try {
            // An empty list still serializes to an empty array and is sent. If serialization
            // fails, the body is null.
            jsonObject = new JSONObject(new Gson().toJson(ad));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_CONFIRM_DELIVERY_ADDRESSES);
        Response.Listener<String> onSuccess = response -> processConfirmDeliveryAddresses(callback, response);
        Response.ErrorListener onError = error -> processRequestError(error, result, callback);
        connectivityController.makeRequestJsonBody(Request.Method.POST, url, onSuccess, onError, context, jsonObject, loadCertificate(context), headers);
    }

    /**
     * The response body is not read. Any successful HTTP reply is reported as code 200 with an
     * empty message.
     */
    private void processConfirmDeliveryAddresses(IApplicationCallback callback, String response) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Order>>() {
            }.getType();

            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("message", "");
            callback.getSyncResult(true, result);
        } catch (com.google.gson.JsonSyntaxException e) {
            String msg = "ApplicationController - processConfirmDeliveryAddresses";
            Logger.e(context, msg, "Error: " + e.toString());
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Reports the given delivery address ids as not approved for a distributor. The connectivity
     * handling is the same as for the confirm call.
     */
    private void notApprovalDeliveryAddressesService(final IApplicationCallback callback,
                                                     final String token,
                                                     final Long distributorId,
                                                     final List<Integer> deliveryAddresses) {
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    notApprovalDeliveryAddresses(connectivityController, result, callback, token, distributorId, deliveryAddresses);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    if (callback != null) {
                        callback.getSyncResult(false, result);
                    }
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        notApprovalDeliveryAddresses(connectivityController, result, callback, token, distributorId, deliveryAddresses);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        if (callback != null) {
                            callback.getSyncResult(false, result);
                        }
                    }
                }, context);
            } else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                if (callback != null) {
                    callback.getSyncResult(false, result);
                }
            }
        }
    }

    private void notApprovalDeliveryAddresses(IConnectivityController connectivityController,
                                              final HashMap<String, Object> result,
                                              final IApplicationCallback callback,
                                              final String token,
                                              final Long distributorId,
                                              final List<Integer> deliveryAddresses) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        Addresses ad = new Addresses();
        ad.distributor = distributorId;
        ad.deliveryAddresses = deliveryAddresses;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(new Gson().toJson(ad));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_NOT_APPROVAL_DELIVERY_ADDRESSES);
        Response.Listener<String> onSuccess = response -> processNotApprovalDeliveryAddresses(callback, response);
        Response.ErrorListener onError = error -> processRequestError(error, result, callback);
        connectivityController.makeRequestJsonBody(Request.Method.POST, url, onSuccess, onError, context, jsonObject, loadCertificate(context), headers);
    }

    /**
     * As with confirmation, a successful reply is reported as code 200 with an empty message,
     * whatever the response contains.
     */
    private void processNotApprovalDeliveryAddresses(IApplicationCallback callback, String response) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Order>>() {
            }.getType();

            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("message", "");
            callback.getSyncResult(true, result);
        } catch (com.google.gson.JsonSyntaxException e) {
            String msg = "ApplicationController - processNotApprovalDeliveryAddresses";
            Logger.e(context, msg, "Error: " + e.toString());
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }
}
