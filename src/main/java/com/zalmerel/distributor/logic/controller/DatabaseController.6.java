package com.zalmerel.distributor.logic.controller;

import android.content.Context;
import android.util.Log;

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
import com.zalmerel.distributor.persistence.domain.AppValidation;
import com.zalmerel.distributor.persistence.domain.BalanceOperationV2;
import com.zalmerel.distributor.persistence.domain.DateRange;
import com.zalmerel.distributor.persistence.domain.Order;
import com.zalmerel.distributor.persistence.domain.RemittancesUser;
import com.zalmerel.distributor.persistence.domain.SendBodyDTO;
import com.zalmerel.distributor.persistence.entities.DaoSession;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.entities.EDistributorDao;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.entities.ERemittancesUser;
import com.zalmerel.distributor.persistence.entities.ERemittancesUserDao;
import com.zalmerel.distributor.security.log.Logger;
import com.zalmerel.distributor.view.common.Utils;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseController implements IDatabaseController {

    IControllerManager manager;
    Context context;
    DaoSession daoSession;

    /**
     * Replaces the local remittance-provider table with the list in the server response and
     * reports the outcome through callback.
     */
    private void processRemittancesUser(final IApplicationCallback callback, String response, final HashMap<String, Object> result) {
        try {

            Logger.e(context, "ApplicationController - processRemittancesUser ", response);

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<RemittancesUser>>() {
            }.getType();
            List<RemittancesUser> list = gson.fromJson(response, type);

            // All stored providers are deleted before the list is parsed into rows, so the table
            // mirrors the server list exactly. An empty list leaves it empty, and a JSON null body
            // makes list null, so the loop below throws before reaching the success callback.
            daoSession.getERemittancesUserDao().deleteAll();

            for (RemittancesUser remittancesUser : list) {

                ERemittancesUser remittancesUser1 = new ERemittancesUser();
                remittancesUser1.setId(remittancesUser.fldProviderID);
                remittancesUser1.setName(remittancesUser.fldProviderName);
                daoSession.getERemittancesUserDao().insert(remittancesUser1);

                Logger.e(context, "ApplicationController - processRemittancesUser ", "Remesadores: " +
                        "Distribuidor: " + remittancesUser.fldProviderID);

            }

            result.put("code", 200);
            result.put("message", "Listado de remesadores sincronizado.");
            callback.getSyncResult(true, result);

        } catch (JsonSyntaxException ex) {

            Logger.e(context, "ApplicationController - processRemittancesUser ", "Error: " + ex.toString());

            AppValidation appV = appValidation(response);
            if (appV != null) {
                result.put("code", appV.StatusCode);
                result.put("message", context.getString(R.string.app_upgrade));
                callback.getSyncResult(false, result);
            } else {
                result.put("code", 500);
                result.put("message", "Error al sincronizar el listado de remesadores.");
                callback.getSyncResult(false, result);
            }


        }
    }

    /**
     * Checks the connection before posting a balance transfer. Wi-Fi is tried before mobile data,
     * and each path reports its own no-internet message with code 404.
     */
    private void transferServiceV2(final IApplicationCallback callback, final String token, final BalanceOperationV2 balanceOperation, final String email) {

        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();

        if (connectivityController.isWifiAvailable(context)) {

            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    transferV2Request(connectivityController, result, callback, token, email, balanceOperation);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);

        } else if (connectivityController.isMobileDataAvailable(context)) {

            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    transferV2Request(connectivityController, result, callback, token, email, balanceOperation);
                }

                @Override
                public void onNotAvailable() {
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

    /**
     * When serialisation fails, an empty JSON object is posted rather than null.
     */
    private void transferV2Request(final IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, final String token, final String email, final BalanceOperationV2 balanceOperation) {

        Map<String, String> mHeaders = new HashMap<>();
        Utils.AddValuesToHeaderMap(mHeaders, context, token);

        Gson gson = new Gson();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(balanceOperation));
            Log.e(DatabaseController.class.getName(), "transferV2Request: " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String mRequestURL = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_TRANSFER_V2);

        connectivityController.makeRequestJsonBody(Request.Method.POST, mRequestURL,

                response -> processTransferV2Money(callback, response, email, balanceOperation, result),

                error -> processRequestError(error, result, callback),

                context, jsonObject != null ? jsonObject : new JSONObject(), loadCertificate(context), mHeaders

        );
    }

    /**
     * Records a successful transfer in the local bank ledger. The server reply must be a number
     * for anything to be written.
     */
    private void processTransferV2Money(final IApplicationCallback callback, String response, final String email, final BalanceOperationV2 balanceOperation, final HashMap<String, Object> result) {
        try {

            Logger.e(context, "ApplicationController - processTransferV2Money ", response);
            Log.e(DatabaseController.class.getName(), "processTransferV2Money: " + response);

            // The response must be numeric; otherwise it is handled as an error below.
            Double.parseDouble(response);
            // The distributor is looked up by email, while processRetrieveOrder looks it up by
            // session id. unique() returns null when none matches and throws if more than one row
            // has this email.
            EDistributor distributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Email.eq(email)).unique();
            if (distributor == null) {

                Logger.e(context, "ApplicationController - processTransferV2Money", "Distribuidor invalido: " + email);

                result.put("code", 500);
                result.put("message", "Distribuidor invalido.");
                callback.getSyncResult(false, result);
                return;
            }

            // The previous ledger row is read before the insert below, so this row becomes the
            // predecessor of the new one; reordering would chain the new row onto itself.
            EBank tmp = getLastBank();

            if (tmp != null) {
                Logger.e(context, "ApplicationController - processTransferV2Money", "Operacion Banco Local: " +
                        "Distribuidor: " + distributor.getId() +
                        "Record Before, RemittanceId: " + tmp.getRemittanceId() +
                        "Initial amount: " + tmp.getStartAmount() + " Amount: " + tmp.getAmount() + " End Amount: " + tmp.getEndAmount());
            }

            ERemittancesUser remittancesUser = daoSession.getERemittancesUserDao().queryBuilder().where(ERemittancesUserDao.Properties.Id.eq(balanceOperation.ID)).unique();

            EBank bank = new EBank();
            bank.setStartAmount(tmp != null ? tmp.getEndAmount().doubleValue() : 0.0);
            // Balance is kept as a running ledger: the new row starts at the previous row's end
            // amount, or at 0.0 when no row exists yet. The amount is stored negated, so a
            // transfer of 50 after an end amount of 120 gives start 120, amount -50, end 70.
            bank.setAmount(balanceOperation.Amount * -1);
            bank.setEndAmount(bank.getStartAmount() + (balanceOperation.Amount * -1));
            bank.setMessage(balanceOperation.Reason);
            bank.setCreated(new Date());
            // The email column receives the remittance provider's name, looked up by the operation
            // ID, with " Indefinido" when that provider is not in the local table.
            bank.setEmail(remittancesUser != null ? remittancesUser.getName() : " Indefinido");
            bank.setUser(email);
            bank.setOperationType(0);
            daoSession.getEBankDao().insert(bank);

            Logger.e(context, "ApplicationController - processTransferV2Money", "Operacion Banco Local Insertar: " +
                    "Distribuidor: " + distributor.getId() +
                    "Record Before, RemittanceId: " + bank.getRemittanceId() +
                    "Initial amount: " + bank.getStartAmount() + " Amount: " + bank.getAmount() + " End Amount: " + bank.getEndAmount());

            result.put("code", 200);
            result.put("message", "La transferencia fue ejecutada satisfactoriamente.");
            callback.getSyncResult(true, result);

        } catch (NumberFormatException ex) {

            Logger.e(context, "ApplicationController - processTransferV2Money", "Error: " + ex.toString());

            AppValidation appV = appValidation(response);
            if (appV != null) {
                result.put("code", appV.StatusCode);
                result.put("message", context.getString(R.string.app_upgrade));
                callback.getSyncResult(false, result);
            } else {
                result.put("code", 500);
                result.put("message", "Error formato de resultado json.");
                callback.getSyncResult(false, result);
            }

        }
    }

    /**
     * Uses the same connectivity gating as the other services before requesting the orders for
     * dateRange.
     */
    private void retrieveOrderService(final IApplicationCallback callback, final String token, final DateRange dateRange, final Long sessionId) {

        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();

        if (connectivityController.isWifiAvailable(context)) {

            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    retrieveOrderRequest(connectivityController, result, callback, token, dateRange, sessionId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);

        } else if (connectivityController.isMobileDataAvailable(context)) {

            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    retrieveOrderRequest(connectivityController, result, callback, token, dateRange, sessionId);
                }

                @Override
                public void onNotAvailable() {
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

    private void retrieveOrderRequest(final IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, final String token, final DateRange dateRange, final Long sessionId) {

        Map<String, String> mHeaders = new HashMap<>();
        Utils.AddValuesToHeaderMap(mHeaders, context, token);

        Gson gson = new Gson();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(dateRange));
            Log.e(DatabaseController.class.getName(), "retrieveOrderRequest: " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String mRequestURL = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_RETRIEVE_ORDER);

        connectivityController.makeRequestJsonBody(Request.Method.POST, mRequestURL,

                response -> processRetrieveOrder(callback, response, result, sessionId),

                error -> processRequestError(error, result, callback),

                context, jsonObject != null ? jsonObject : new JSONObject(), loadCertificate(context), mHeaders

        );
    }

    /**
     * Upserts the orders from the server for the distributor of sessionId and reports how many
     * were processed under "count".
     */
    private void processRetrieveOrder(final IApplicationCallback callback, String response, final HashMap<String, Object> result, final Long sessionId) {

        String str = "";

        Log.e(DatabaseController.class.getName(), "processOrder: " + response);

        try {

            Logger.e(context, "ApplicationController - processOrder ", response);

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Order>>() {
            }.getType();
            ArrayList<Order> ordersList = gson.fromJson(response, type);
            Integer counter = 0;


            // Orders are stored only when a distributor row matches the session id. Otherwise
            // nothing is written, counter stays 0, and the call still reports success with "no
            // orders".
            EDistributor distributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Distributor.eq(sessionId)).unique();
            if (distributor != null) {

                for (Order order : ordersList) {

                    EOrder EOrder = new EOrder();
                    EOrder.setTransationID(order.transationId); // id transaccion.
                    EOrder.setDistributorId(sessionId);

                    EOrder.setValeHtml(order.htmlDeliveryVoucher);
                    EOrder.setValeJson(gson.toJson(order.jsonDeliveryVoucher));
                    EOrder.setAddress(order.address);
                    EOrder.setProvinceName(order.province);
                    EOrder.setMunicipalityName(order.municipality);
                    EOrder.setAction(order.lastAction);

                    EOrder.setIdDispatch(order.idDispatch);

                    EOrder.setDispatch(Utils.ConvertStringToDate(order.dispatchDate, "yyyy-MM-dd'T'HH:mm:ss"));
                    EOrder.setShipping(Utils.ConvertStringToDate(order.deliveryDate, "yyyy-MM-dd'T'HH:mm:ss"));
                    EOrder.setShippingClient(order.clientDeliveryDate != null ? Utils.ConvertStringToDate(order.clientDeliveryDate, "yyyy-MM-dd'T'HH:mm:ss") : null);
                    // auditDate is treated as seconds since the epoch and scaled to milliseconds,
                    // so "1700000000" becomes 1700000000000 ms. A non-numeric value throws
                    // NumberFormatException, which this method does not catch.
                    EOrder.setReview(order.auditDate == null ? null : new Date(Long.valueOf(order.auditDate) * 1000));
                    EOrder.setObservationCount(order.observationCount);
                    EOrder.setNote(order.note == null ? "" : order.note);
                    EOrder.setOrderReposition(order.order_reposition);

                    EOrder.setIdDeliveryAddresses(order.idDeliveryAddress);

                    // The existing row is fetched before insert or update, so a second sync of the
                    // same transaction id and session updates that row rather than duplicating it.
                    EOrder eTmp = getOrder(order.transationId, sessionId);

                    EOrder.setState(order.status);

                    // Without coordinates from the server, keep the ones already stored.
                    if (order.orderWithCoordinates) {
                        EOrder.setLat(order.lat.toString());
                        EOrder.setLng(order.lng.toString());
                    } else if (eTmp != null) {
                        EOrder.setLat(eTmp.getLat());
                        EOrder.setLng(eTmp.getLng());
                    }

                    if (eTmp == null) {
                        daoSession.getEOrderDao().insert(EOrder);
                    } else {
                        // Reusing the stored primary key makes update() overwrite the existing row
                        // instead of creating a new one.
                        EOrder.setId(eTmp.getId());
                        daoSession.getEOrderDao().update(EOrder);
                    }

                    Logger.e(context, "ApplicationController - processRetrieveOrder", "Operacion Banco Local Insertar: " +
                            "Distribuidor: " + sessionId + "OrderId: " + order.transationId + " Status: " + order.status);

                    counter = counter + 1;

                }

                // The cache is cleared only after every order in the batch is written, and only
                // when a distributor was found.
                cacheClear();
            }

            // counter counts orders written in this call, both inserts and updates, not just new
            // ones.
            if (counter > 0) {
                str = "Se han recuperado " + counter + " órdenes.";
            } else {
                str = "No hay órdenes recuperadas.";
            }

            Logger.e(context, "ApplicationController - processRetrieveOrder", str);

            result.put("code", 200);
            result.put("message", str);
            result.put("count", counter);
            callback.getSyncResult(true, result);

        } catch (JsonSyntaxException ex) {

            Logger.e(context, "ApplicationController - processRetrieveOrder", "Error: " + ex.toString());

            result.put("code", 500);
            result.put("message", ex.toString());
            callback.getSyncResult(false, result);

        }

    }

    private void sendRegisterAccount(final IApplicationCallback callback, final SendBodyDTO body) {

        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();

        if (connectivityController.isWifiAvailable(context)) {

            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    sendRegisterRequest(connectivityController, result, callback, body);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);

        } else if (connectivityController.isMobileDataAvailable(context)) {

            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    sendRegisterRequest(connectivityController, result, callback, body);
                }

                @Override
                public void onNotAvailable() {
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

    /**
     * No token is passed to the header helper, because registration is sent before a session
     * exists.
     */
    private void sendRegisterRequest(final IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, final SendBodyDTO body) {

        Map<String, String> mHeaders = new HashMap<>();
        Utils.AddValuesToHeaderMap(mHeaders, context, null);

        Gson gson = new Gson();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(body));
        } catch (JSONException e) {
        }

        String mRequestURL = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_SEND_REGISTER);

        Response.Listener<String> listener = response -> processSendRegister(callback, response, result);
        Response.ErrorListener errorListener = error -> processRequestError(error, result, callback);

        // Unlike the other requests, jsonObject is passed as is and is null if serialisation
        // failed.
        connectivityController.makeRequestJsonBody(Request.Method.POST, mRequestURL, listener, errorListener, context, jsonObject, loadCertificate(context), mHeaders);
    }

    /**
     * Any response that reaches this listener is treated as success; its body is not read.
     */
    private void processSendRegister(final IApplicationCallback callback, String response, final HashMap<String, Object> result) {
        result.put("code", 200);
        result.put("message", "Register Ok");
        callback.getSyncResult(true, result);
    }

    private void gpxToUpload(final IApplicationCallback callback, final HashMap<String, String> params, final String token) {

        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();

        if (connectivityController.isWifiAvailable(context)) {

            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    gpxRequest(connectivityController, result, callback, params, token);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);

        } else if (connectivityController.isMobileDataAvailable(context)) {

            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    gpxRequest(connectivityController, result, callback, params, token);
                }

                @Override
                public void onNotAvailable() {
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

    /**
     * The GPX data is sent as a multipart form built from params, not as a JSON body.
     */
    private void gpxRequest(final IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, final HashMap<String, String> params, final String token) {

        Map<String, String> mHeaders = new HashMap<>();
        Utils.AddValuesToHeaderMap(mHeaders, context, token);

        String mRequestURL = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_GPX);

        Response.Listener<String> listener = response -> processGpx(callback, result, response);

        Response.ErrorListener errorListener = error -> processRequestError(error, result, callback);

        connectivityController.makeMultiPartRequest(Request.Method.POST, mRequestURL, listener, errorListener, context, params, loadCertificate(context), mHeaders);
    }

    /**
     * The raw server response is returned under "result" with no parsing or validation.
     */
    private void processGpx(final IApplicationCallback callback, final HashMap<String, Object> result, String response) {
        result.put("code", 200);
        result.put("result", response);
        callback.getSyncResult(true, result);
    }
}
