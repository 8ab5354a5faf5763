package com.zalmerel.distributor.logic.controller;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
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
import com.zalmerel.distributor.persistence.domain.BankParameter;
import com.zalmerel.distributor.persistence.domain.BankZalmerel;
import com.zalmerel.distributor.persistence.domain.GeoConfirm;
import com.zalmerel.distributor.persistence.domain.Observation;
import com.zalmerel.distributor.persistence.domain.PhotoConfirm;
import com.zalmerel.distributor.persistence.domain.ServicesOrders;
import com.zalmerel.distributor.persistence.entities.DaoSession;
import com.zalmerel.distributor.persistence.entities.EBankZalmerel;
import com.zalmerel.distributor.persistence.entities.EBankZalmerelDao;
import com.zalmerel.distributor.persistence.entities.EServiceOrder;
import com.zalmerel.distributor.persistence.entities.EServiceOrderDao;
import com.zalmerel.distributor.security.log.Logger;
import com.zalmerel.distributor.view.common.Utils;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseController implements IDatabaseController {

    DaoSession daoSession;
    Context context;
    IControllerManager manager;

// Obervaciones
    private void addObservationOrder(final IApplicationCallback callback, final String token, final Observation observation, final Long sessionID) {

        // The same result map is filled by whichever path finishes first: the offline branches
        // below, the response handler, or the error handler. The callback therefore sees exactly
        // one code and message for each call.
        final HashMap<String, Object> result = new HashMap<>();

        final IConnectivityController connectivityController = manager.getConnectionController();
        // Wi-Fi is checked before mobile data. When both are present, only Wi-Fi decides which "no
        // internet" message is shown.
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    addObservationOderRequest(connectivityController, result, callback, token, sessionID, observation);
                }

                @Override
                public void onNotAvailable() {
                    // Code 404 here is a local marker for having no connectivity; it was never
                    // returned by the server.
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        addObservationOderRequest(connectivityController, result, callback, token, sessionID, observation);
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
    }

    private void addObservationOderRequest(final IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, String token, final Long sessionID, final Observation observation) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        Gson gson = new Gson();
        JSONObject body = null;
        try {
            // The Observation is serialised with Gson and then reparsed as a JSONObject so it can
            // be passed to makeRequestJsonBody. If reparsing fails, the request still goes out
            // with an empty {} body, as set below.
            body =  new JSONObject(gson.toJson(observation));
            Log.e(DatabaseController.class.getName(), "observationOderRequest: " + body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_ADD_OBSERVATION_ORDER);
        connectivityController.makeRequestJsonBody(Request.Method.POST,
                url,
                response -> {

                    processAddObservationOrder(callback, response, result, sessionID, observation);

                },
                error -> {

                    processRequestError(error, result, callback);

                },
                context,
                body != null ? body : new JSONObject(),
                loadCertificate(context), headers);
    }

    private void processAddObservationOrder(IApplicationCallback callback, String response, HashMap<String, Object> result, Long sessionID, Observation observation) {
        Logger.e(context, "ApplicationController - processAddObservationOrder ", response);
        Logger.e(context, "ApplicationController - processAddObservationOrder","Agregando observacion a la Orden de entrega. Distribuidor: " + sessionID
                + " Body:" + response
                + " Parameters: " + new Gson().toJson(observation));
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Observation>>() {
        }.getType();
        try {
            List<Observation> observ = gson.fromJson(response, type);
            // A null or empty parsed list falls through to the "not saved" result. A null list,
            // which is what Gson returns for the literal null, throws NullPointerException here.
            if (!observ.isEmpty()) {
                // Only the first element is checked, and the match on "ok" is exact and
                // case-sensitive. A null respuesta throws NullPointerException.
                if (observ.get(0).respuesta.equals("ok")) {
                    // La observación ha sido guardada.
                    result.put("code", 200);
                    result.put("message", "La observación ha sido guardada.");
                    callback.getSyncResult(true, result);
                    return;
                }
            }
            // La observación no pudo ser guardada.
            result.put("code", 500);
            result.put("message", "La observación no pudo ser guardada.");
            // A server that says "not saved" is still reported with success=true. Only a body that
            // fails to parse is reported with false.
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processAddObservationOrder ", e.toString());
            result.put("code", 500);
            result.put("message", "La observación no pudo ser guardada.");
            callback.getSyncResult(false, result);
        }
    }

    // GeoConfirmOder
    private void addGeoConfirmOrder(final IApplicationCallback callback, final String token, final GeoConfirm geoConfirm, final Long sessionID) {

        final HashMap<String, Object> result = new HashMap<>();

        final IConnectivityController connectivityController = manager.getConnectionController();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    addGeoConfirmOderRequest(connectivityController, result, callback, token, sessionID, geoConfirm);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        addGeoConfirmOderRequest(connectivityController, result, callback, token, sessionID, geoConfirm);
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
    }

    private void addGeoConfirmOderRequest(final IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, String token, final Long sessionID, final GeoConfirm geoConfirm) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        Gson gson = new Gson();
        JSONObject body = null;
        try {
            body =  new JSONObject(gson.toJson(geoConfirm));
            Log.e(DatabaseController.class.getName(), "addGeoConfirmOderRequest: " + body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_ADD_GEOCONFIRM_ORDER);
        connectivityController.makeRequestJsonBody(Request.Method.POST,
                url,
                response -> {

                    processAddGeoConfirmOrder(callback, response, result, sessionID, geoConfirm);

                },
                error -> {

                    processRequestError(error, result, callback);

                },
                context,
                body != null ? body : new JSONObject(),
                loadCertificate(context), headers);
    }

    private void processAddGeoConfirmOrder(IApplicationCallback callback, String response, HashMap<String, Object> result, Long sessionID, GeoConfirm geoConfirm) {
        Logger.e(context, "ApplicationController - processAddGeoConfirmOrder ", response);
        Logger.e(context, "ApplicationController - processAddGeoConfirmOrder","Agregando GeoConfirmacion a la Orden de entrega. Distribuidor: " + sessionID
                + " Body:" + response
                + " Parameters: " + new Gson().toJson(geoConfirm));
                    // Any successful HTTP response counts as saved here, because the body is
                    // logged but never parsed.
                    result.put("code", 200);
                    result.put("message", "Las coordenadas fueron guardadas.");
                    callback.getSyncResult(true, result);
    }


    // PhotoConfirmOrder
    private void addPhotoConfirmOrder(final IApplicationCallback callback, final String token, final PhotoConfirm photoConfirm, final Long sessionID) {

        final HashMap<String, Object> result = new HashMap<>();

        final IConnectivityController connectivityController = manager.getConnectionController();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    addPhotoConfirmOderRequest(connectivityController, result, callback, token, sessionID, photoConfirm);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        addPhotoConfirmOderRequest(connectivityController, result, callback, token, sessionID, photoConfirm);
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
    }

    private void addPhotoConfirmOderRequest(final IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, String token, final Long sessionID, final PhotoConfirm photoConfirm) {
            Map<String, String> headers = new HashMap<>();
            Utils.AddValuesToHeaderMap(headers, context, token);
        // The photo goes as multipart form fields, not as a JSON body. All values are strings, so
        // a null id or date is sent as the text "null" through String.valueOf.
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_PHOTO_CONFIRMATION);

        HashMap<String, String> params = new HashMap<>();
        params.put("fldate", String.valueOf(photoConfirm.date));
        params.put("distributorId", String.valueOf(photoConfirm.fldiddistribuidor));
        params.put("transactionId", String.valueOf(photoConfirm.fldTransaction));
        // photoConfirm.photo is put into the form as it stands, so whatever the multipart request
        // does with a string "file" value determines what reaches the server.
        params.put("file", photoConfirm.photo);

            connectivityController.makeMultiPartRequest(Request.Method.POST,
                    url,
                    response -> {

                        processAddPhotoConfirmOrder(callback, response, result, sessionID, photoConfirm);

                    },
                    error -> {

                        processRequestError(error, result, callback);

                    },
                    context, params, loadCertificate(context), headers);

    }

    private void processAddPhotoConfirmOrder(IApplicationCallback callback, String response, HashMap<String, Object> result, Long sessionID, PhotoConfirm photoConfirm) {
        Logger.e(context, "ApplicationController - processAddPhotoConfirmOrder ", response);
        Logger.e(context, "ApplicationController - processAddPhotoConfirmOrder","Agregando foto confirmacion a la Orden de entrega. Distribuidor: " + sessionID
                + " Body:" + response
                + " Parameters: " + new Gson().toJson(photoConfirm));
        // As with the coordinates, any successful response is treated as saved without reading the
        // body.
        result.put("code", 200);
        result.put("message", "La fotografía fue guardada.");
        callback.getSyncResult(true, result);
    }


    /**
     * This fetches the user's bank operations from the server and replaces the local copy for
     * userId with them. The connectivity handling is the same as in addObservationOrder.
     */
    private void myBankOperations(final IApplicationCallback callback, String token, final BankParameter bankParameter, final String userId) {
        final HashMap<String, Object> result = new HashMap<>();

        final IConnectivityController connectivityController = manager.getConnectionController();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    bankOperationsRequest(connectivityController, result, callback, token, userId, bankParameter);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        bankOperationsRequest(connectivityController, result, callback, token, userId, bankParameter);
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
    }

    private void bankOperationsRequest(final IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, String token, final String userId, final BankParameter bankParameter) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        Gson gson = new Gson();
        JSONObject body = null;
        try {
            body =  new JSONObject(gson.toJson(bankParameter));
            Log.e(DatabaseController.class.getName(), "bankOperationsRequest: " + body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_BANK_OPERATIONS);
        connectivityController.makeRequestJsonBody(Request.Method.POST,
                url,
                response -> {

                    processBankOperations(callback, response, userId, bankParameter, result);

                },
                error -> {

                    processRequestError(error, result, callback);

                },
                context,
                body != null ? body : new JSONObject(),
                loadCertificate(context), headers);
    }

    private void processBankOperations(IApplicationCallback callback, String response, String userId, BankParameter bankParameter, HashMap<String, Object> result) {
        Log.e(DatabaseController.class.getName(), "processBankOperations: " + response);
        try {
            Logger.e(context, "ApplicationController - processBankOperations ", response);
            // The array is parsed in full before any local change. A parse failure is caught below
            // and reported as 500 with the exception text as the message.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type type = new TypeToken<ArrayList<BankZalmerel>>() {
            }.getType();

            // Gson uses the date format set above, "yyyy-MM-dd'T'HH:mm:ss" with no zone or
            // fraction. A date string in another shape raises JsonSyntaxException and lands in the
            // 500 branch before any local row has been touched.
            ArrayList<BankZalmerel> bankTreews = gson.fromJson(response, type);

            // The local rows for this user are deleted only after the response has parsed, so a
            // malformed body leaves the previous local copy in place. An empty array still clears
            // them, and the user ends up with no bank operations stored.
            deleteMyBanZalmerelOperationLocal(userId);

            // If the body is the JSON literal null, fromJson returns null and this loop throws
            // NullPointerException. That exception is not a JsonSyntaxException, so the catch
            // below does not reach the callback.
            for (BankZalmerel bankZalmerel : bankTreews) {
                EBankZalmerel eBankZalmerel = new EBankZalmerel();
                eBankZalmerel.setCurrency(bankZalmerel.currency);
                eBankZalmerel.setPaymentAmount(bankZalmerel.paymentAmount);
                eBankZalmerel.setPaymentDate(bankZalmerel.paymentDate);
                // The payment fee is always stored as null here, whatever the server sent.
                eBankZalmerel.setPaymentFee(null);
                eBankZalmerel.setPaymentFinal(bankZalmerel.paymentFinal);
                eBankZalmerel.setPaymentInitialAmount(bankZalmerel.paymentInitialAmount);
                // Payment type 1 always gets the fixed review text "Remesa", and the server's
                // paymentReview is used only for other types.
                eBankZalmerel.setPaymentReview(bankZalmerel.paymentType == 1? "Remesa": bankZalmerel.paymentReview);
                eBankZalmerel.setPaymentType(bankZalmerel.paymentType);
                eBankZalmerel.setRemittanceDistributor(bankZalmerel.remittanceDistributor);
                eBankZalmerel.setFldPaymentNumber(bankZalmerel.fldPaymentNumber);
                // Each insert stands alone, with no transaction around the loop. An exception
                // partway through leaves the earlier rows stored and the stale ones already
                // deleted.
                daoSession.getEBankZalmerelDao().insert(eBankZalmerel);
                Logger.e(context, "ApplicationController - processBankOperations ", "Banco ZALMEREL. Distribuidor: " + bankZalmerel.remittanceDistributor
                                + " Payment Number:" + bankZalmerel.fldPaymentNumber
                                + " Amount: " + bankZalmerel.paymentAmount
                                + "   Initial Amount: " + bankZalmerel.paymentInitialAmount
                                + " Final: " + bankZalmerel.paymentFinal
                                + " Payment date: " + bankZalmerel.paymentDate);
                // A null servicesOrders list stores only the bank row. Child orders are linked to
                // it only through fldPaymentNumber, with no foreign key set here.
                if (bankZalmerel.servicesOrders != null) {
                    for (ServicesOrders servicesOrders : bankZalmerel.servicesOrders) {
                        EServiceOrder eServiceOrder = new EServiceOrder();
                        eServiceOrder.setFldServiceOrderID(servicesOrders.fldServiceOrderID);
                        eServiceOrder.setFlddistamount(servicesOrders.flddistamount);
                        eServiceOrder.setFldFee(servicesOrders.fldFee);
                        eServiceOrder.setFldPaymentNumber(servicesOrders.fldPaymentNumber);
                        eServiceOrder.setFulltotalcuc(servicesOrders.fulltotalcuc);
                        // A missing reconciliation amount is stored as 0.0 rather than null, so a
                        // later sum over these rows never meets null.
                        eServiceOrder.setFldproviderconciliaAmount(servicesOrders.fldproviderconciliaAmount == null ? 0.0 : servicesOrders.fldproviderconciliaAmount);
                        eServiceOrder.setFldRemittanceDateCreated(servicesOrders.fldRemittanceDateCreated);
                        eServiceOrder.setFldRemittanceDateExecute(servicesOrders.fldRemittanceDateExecute);
                        eServiceOrder.setFldRemittanceExchangeRate(servicesOrders.fldRemittanceExchangeRate);
                        eServiceOrder.setFldRemittanceID(servicesOrders.fldRemittanceID);
                        eServiceOrder.setFldTransactionID(servicesOrders.fldTransactionID);
                        daoSession.getEServiceOrderDao().insert(eServiceOrder);
                        Logger.e(context, "ApplicationController - processBankOperations ", "ServiceOrder. Distribuidor: " + bankZalmerel.remittanceDistributor
                                + " Payment Number:" + servicesOrders.fldPaymentNumber
                                + " Amount: " + servicesOrders.fulltotalcuc
                                + "  ServiceOrderID: " + servicesOrders.fldServiceOrderID);
                    }
                }
            }

            // Success is reported only after every bank row and service order has been inserted.
            result.put("code", 200);
            result.put("message", "Se han recuperado las operaciones bancarias.");
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processBankOperations ", "Error: " + e.toString());
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    private void deleteMyBanZalmerelOperationLocal(String userID) {
        // userID must parse as a long, or Long.valueOf throws NumberFormatException. A null userID
        // also throws, and the callback is never called.
        List<EBankZalmerel> lis = daoSession.getEBankZalmerelDao().queryBuilder().where(EBankZalmerelDao.Properties.RemittanceDistributor.eq(Long.valueOf(userID))).list();

        for (EBankZalmerel eBankZalmerel : lis) {
            // Service orders are found through the bank row's payment number. A bank row with no
            // number has no children to look up, so only the row itself is deleted.
            if (eBankZalmerel.getFldPaymentNumber() != null) {
                // This matches every service order carrying the same payment number, including
                // ones that belong to another distributor's bank row with that number.
                List<EServiceOrder> serviceOrders = daoSession.getEServiceOrderDao().queryBuilder().where(EServiceOrderDao.Properties.FldPaymentNumber.eq(eBankZalmerel.getFldPaymentNumber())).list();

                for (EServiceOrder serviceOrder : serviceOrders) {
                    daoSession.getEServiceOrderDao().delete(serviceOrder);
                }

            }
            // Children are removed before their parent, so no service order is left pointing at a
            // bank row that has already been deleted.
            daoSession.getEBankZalmerelDao().delete(eBankZalmerel);
        }
    }

    /**
     * This requests the remittance user list. The connectivity checks and the 404 "no connection"
     * results are the same as in the other sync calls.
     */
    private void getRemittancesUserService(final IApplicationCallback callback, String token) {
        final HashMap<String, Object> result = new HashMap<>();

        final IConnectivityController connectivityController = manager.getConnectionController();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesUserRequest(connectivityController, result, callback, token);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        remittancesUserRequest(connectivityController, result, callback, token);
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
    }

    private void remittancesUserRequest(final IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, String token) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        // This is a GET that still goes through the JSON-body helper, with an empty {} body. The
        // headers carry the token.
        connectivityController.makeRequestJsonBody(Request.Method.GET,
                context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_REMITTANCE_USERS),
                response -> {

                    processRemittancesUser(callback, response, result);

                },
                error -> {

                    processRequestError(error, result, callback);

                },
                context,
                new JSONObject(),
                loadCertificate(context), headers);
    }

}
