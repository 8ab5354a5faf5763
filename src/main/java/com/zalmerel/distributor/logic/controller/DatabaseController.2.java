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
import com.zalmerel.distributor.persistence.domain.AppValidation;
import com.zalmerel.distributor.persistence.domain.BalanceOperation;
import com.zalmerel.distributor.persistence.domain.Order;
import com.zalmerel.distributor.persistence.domain.Remittance;
import com.zalmerel.distributor.persistence.entities.DaoSession;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.entities.EBankDao;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.entities.EDistributorDao;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.persistence.entities.ERemittanceDao;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.security.log.Logger;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class DatabaseController implements IDatabaseController {
    IControllerManager manager;
    DaoSession daoSession;
    Context context;
    /**
     * Consulta remesas asignadas a un distribuidor y las
     * guarda en la base de datos del disposito
     *
     * @param callback
     * @param token
     * @param sessionId
     */
    private void assignedRemittanceService(IApplicationCallback callback, final String token, final Long sessionId) {
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
        // Wi-Fi is checked first, then mobile data. Each path still probes for real internet
        // access, so the failure message tells which link lacked it. Every path ends in exactly
        // one callback.
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    assignedRemittanceRequest(connectivityController, result, callback, token, sessionId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        assignedRemittanceRequest(connectivityController, result, callback, token, sessionId);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, context);
            }
            else {
                // Neither link is up, so no request is tried. The result uses code 404 like the
                // other connectivity failures.
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
    }

    private void assignedRemittanceRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, final String token, final Long sessionId) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        // The GET goes out with an empty JSON body and a pinned certificate. Failures are sent
        // through processRequestError with the shared result map.
        connectivityController.makeRequestJsonBody(Request.Method.GET, context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_ASSIGNED_REMITTANCE), response -> processAssignedRemittance(callback, response, sessionId), error -> processRequestError(error, result, callback), context, new JSONObject(), loadCertificate(context), headers);
    }

    private void processAssignedRemittance(IApplicationCallback callback, String response, Long sessionId) {
        try {
            // The full server body is logged before parsing so a malformed reply can still be
            // inspected.
            Logger.e(context, "ApplicationController - processAssignedRemittance ", response);
            // Dates in the reply carry no zone and no fraction, so this exact pattern is needed;
            // any other format fails the parse.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type type = new TypeToken<ArrayList<Remittance>>() {
            }.getType();
            ArrayList<Remittance> remittancesList = gson.fromJson(response, type);
            Integer size = 0;

            for (Remittance remittance : remittancesList) {
                insertOrUpdateRemittance(remittance, sessionId);
                // A ledger debit is added for each remittance in step with its local record,
                // tagged as type 0.
                insertOrUpdateBank(remittance.fldRemittanceAmount, remittance.fldRemittanceID, remittance.fldPaymentDate, sessionId, "Remesa asignada.", 0);
                size++;
            }
            // The cache is cleared after the whole batch so readers see the new remittances and
            // balances together.
            cacheClear();
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("message", size > 0 ? "Le han asignado " + size + " remesas." : "No se le han asignado remesas.");
            // Unlike the message, count is the size of the parsed list. Both match here because
            // every element is stored.
            result.put("count", remittancesList.size());
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processAssignedRemittance", "Error: " + response);
            AppValidation appV = appValidation(response);
            if (appV != null) {
                HashMap<String, Object> result = new HashMap<>();
                result.put("code", appV.StatusCode);
                result.put("message", context.getString(R.string.app_upgrade));
                callback.getSyncResult(false, result);
            } else {
                HashMap<String, Object> result = new HashMap<>();
                result.put("code", 500);
                result.put("message", e.toString());
                callback.getSyncResult(false, result);
            }
        }
    }

    private AppValidation appValidation(String response) {
        Gson gson = new Gson();
        Type type = new TypeToken<AppValidation>() {
        }.getType();
        try {
            AppValidation appV = gson.fromJson(response, type);
            // Parsing alone is treated as proof that this is a version notice; the advertised
            // version is saved for later checks.
            Preferences.saveStringPreference(context, "APP_AVAILABLE", appV.AvailableVersion);
            return appV;
        } catch (com.google.gson.JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - appValidation", "Error: " + e.toString());
            // null tells the caller the body was not a version notice either.
            return null;
        }
    }

    private void insertOrUpdateBank(Double fldRemittanceAmount, Long fldRemittanceID, Date selected, Long userId, String message, int type) {
        EBank eBankLast = getLastBank();
        // The distributor is read without a null check, so a userId with no stored session fails
        // here before any ledger entry is written.
        IDistributor eDistributor = getSession(userId);
        if (eBankLast != null) {
            Logger.e(context, "ApplicationController - insertOrUpdateBank", "Operacion Banco Local: Distribuidor: " + eDistributor.getId() + " Record Before, RemittanceId: " + eBankLast.getRemittanceId() + " Initial amount: " + eBankLast.getStartAmount() + " Amount: " + eBankLast.getAmount() + " End Amount: " + eBankLast.getEndAmount());
        }
        EBank eBank = new EBank();
        // Running ledger: each entry starts where the most recent one ended, so balances chain
        // entry to entry. With no prior entry the chain restarts at 0.0.
        eBank.setStartAmount(eBankLast == null ? 0.0 : eBankLast.getEndAmount());     //Saldo al inicio
        // Assigned remittances are recorded as debits, so the amount is negated; e.g. last end
        // 500.0 and a remittance of 120.0 gives start 500.0, amount -120.0, end 380.0.
        eBank.setAmount(fldRemittanceAmount * -1);                                     //Valor de la transacción
        eBank.setEndAmount(eBank.getStartAmount() + eBank.getAmount());
        eBank.setMessage(message);
        eBank.setCreated(new Date());
        eBank.setUser(eDistributor.getEmail());
        eBank.setRemittanceId(fldRemittanceID);
        eBank.setEmail("");
        eBank.setOperationType(2);
        eBank.setType(type);
        // The ledger is keyed by remittance id plus entry type, so a remittance that is synced
        // again with the same type adds no second debit. The entry built above is simply dropped
        // in that case, and an existing entry is never rewritten.
        EBank recordEbank = daoSession.getEBankDao().queryBuilder().where(EBankDao.Properties.RemittanceId.eq(fldRemittanceID), EBankDao.Properties.Type.eq(type)).unique();
        if (recordEbank == null) {
            addBank(eBank);
            Logger.e(context, "ApplicationController - insertOrUpdateBank", "Operacion Banco Local Insertar: Distribuidor: " + eDistributor.getId() + "Record Before, RemittanceId: " + eBank.getRemittanceId() + "Initial amount: " + eBank.getStartAmount() + " Amount: " + eBank.getAmount() + " End Amount: " + eBank.getEndAmount());
        }
        cacheClear();
    }

    private void insertOrUpdateRemittance(Remittance remittance, Long sessionId) {
        ERemittance eRemittance = new ERemittance();
        eRemittance.setRecipientName(remittance.fldRecipientName);
        eRemittance.setRecipientAddress(remittance.fldRecipientAddress);
        eRemittance.setRecipientPhone(remittance.fldRecipientPhone);
        eRemittance.setRecipientLocality(remittance.fldLocalityNameSpa);
        eRemittance.setRecipientProvince(remittance.fldProvinceNameSpa);
        eRemittance.setRemittanceID(remittance.fldRemittanceID);
        eRemittance.setAmount(remittance.fldRemittanceAmount);
        eRemittance.setClientName(remittance.fldClientFirstName + " " + remittance.fldClientLastName);
        eRemittance.setStatus(Utils.ASSIGNED_REMITTANCE);
        eRemittance.setCreated(remittance.RemittanceDateCreated);
        eRemittance.setSelected(remittance.fldPaymentDate);
        eRemittance.setDelivery(null);
        eRemittance.setDistributorId(sessionId);
        eRemittance.setProviderId(remittance.ProviderId);
        eRemittance.setServiceOrderId(remittance.fldServiceOrderId);
        // The lookup is by remittance id alone, so the same remittance held for another
        // distributor counts as existing. unique() throws if more than one row matches.
        ERemittance record = daoSession.getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.RemittanceID.eq(remittance.fldRemittanceID)).unique();
        if (record == null) {
            daoSession.getERemittanceDao().insert(eRemittance);
            Logger.e(context, "ApplicationController - insertOrUpdateRemittance", "Insertar remesa: Distribuidor: " + sessionId + "Estado: " + Utils.ASSIGNED_REMITTANCE + " RemittanceID: " + remittance.fldRemittanceID + " PaymentDate: " + remittance.fldPaymentDate);
        } else {
            // Update is called on a fresh entity whose key was never copied from the stored
            // record. Whether the row is actually matched therefore depends on how the entity's
            // key maps to RemittanceID.
            daoSession.getERemittanceDao().update(eRemittance);
            Logger.e(context, "ApplicationController - insertOrUpdateRemittance", "Update remesa: Distribuidor: " + sessionId + "Estado: " + Utils.ASSIGNED_REMITTANCE + " RemittanceID: " + remittance.fldRemittanceID + " PaymentDate: " + remittance.fldPaymentDate);
        }
    }

    /**
     * Consulta remesas asignadas a un distribuidor en la base de datos de ZALMEREL
     *
     * @param callback
     * @param token
     * @param sessionId
     */
    private void assignedRemittanceZalmerelService(IApplicationCallback callback, final String token, final Long sessionId) {
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
        // This is the same connectivity cascade as the local remittance sync, but it leads to the
        // fetch that does not store anything.
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    assignedRemittanceZalmerelRequest(connectivityController, result, callback, token, sessionId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else
        if (connectivityController.isMobileDataAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    assignedRemittanceZalmerelRequest(connectivityController, result, callback, token, sessionId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        }
        else {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }

    private void assignedRemittanceZalmerelRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, final String token, final Long sessionId) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        // This uses the same endpoint as the stored sync; only the handling of the response
        // differs.
        connectivityController.makeRequestJsonBody(Request.Method.GET, context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_ASSIGNED_REMITTANCE), response -> processAssignedRemittanceZalmerel(callback, response, sessionId), error -> processRequestError(error, result, callback), context, new JSONObject(), loadCertificate(context), headers);
    }

    private void processAssignedRemittanceZalmerel(IApplicationCallback callback, String response, Long sessionId) {
        try {
            Logger.e(context, "ApplicationController - processAssignedRemittanceZalmerel ", response);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type type = new TypeToken<ArrayList<Remittance>>() {
            }.getType();
            // The list is parsed only to check the format and log its size. Nothing is stored, and
            // the raw body is handed on in the result under "body".
            ArrayList<Remittance> remittancesList = gson.fromJson(response, type);
            Logger.e(context, "ApplicationController - processAssignedRemittanceZalmerel", "Remittance ZALMEREL: " + sessionId + " Distribudor: " + sessionId + " Size: " + remittancesList.size());
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("message", "Remesas asignadas ZALMEREL.");
            // The caller receives the unparsed JSON and has to parse it again.
            result.put("body", response);
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Log.e(DatabaseController.class.getName(), "processAssignedRemittance - " + e.toString());
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Retorna las ordenes a un distribuidor para una fecha dada
     *
     * @param callback
     * @param token
     * @param sessionId
     * @param distributionDate
     */
    private void orderService(final IApplicationCallback callback, final String token, final Long sessionId, Long distributionDate, Long distributorId) {
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
        // Same cascade as the other services; the distribution date and distributor id are passed
        // through unchanged to build the URL.
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    orderRequest(connectivityController, result, callback, token, sessionId, distributionDate, distributorId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false,result);
                }
            }, context);
        }
        else
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        orderRequest(connectivityController, result, callback, token, sessionId, distributionDate, distributorId);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false,result);
                    }
                }, context);
            }
            else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
    }

    private void orderRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, final String token, final Long sessionId, Long distributionDate, Long distributorId) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_GET_ORDER);
        // The placeholders in the configured URL template are filled by plain text replacement. A
        // null distributor or date becomes the text "null".
        url = url.replace("{iddistributor}", String.valueOf(distributorId)).replace("{distributionDate}", String.valueOf(distributionDate));
        connectivityController.makeRequestJsonBody(Request.Method.GET, url, response -> processOrder(callback, response, sessionId), error -> processRequestError(error, result, callback), context, new JSONObject(), loadCertificate(context), headers);
    }

    private void processOrder(IApplicationCallback callback, String response, Long sessionId) {
        Log.e(DatabaseController.class.getName(), "processOrder: " + response);
        try {
            Logger.e(context, "ApplicationController - processOrder ", response);
            // A plain Gson is enough because order dates arrive as strings and are converted field
            // by field later.
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Order>>() {
            }.getType();
            ArrayList<Order> ordersList = gson.fromJson(response, type);
            Integer size = 0;
            EDistributor record = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Id.eq(sessionId)).unique();
            // Orders are stored only when the session maps to a known distributor. Otherwise
            // nothing is written but the call still reports success, with a count of 0.
            if (record != null) {
                for (Order order : ordersList) {
                    insertOrUpdateOrder(order, sessionId);
                    Logger.e(context, "ApplicationController - processOrder", "Insertar: Session ID: " + sessionId + " OrderId: " + order.transationId + " Status: " + order.status);
                    size++;
                }
                cacheClear();
            }
            String message = size > 0 ? "Se le han asignado " + size + " órdenes." : "No tiene órdenes asignadas.";
            Logger.e(context, "ApplicationController - processOrder", message);
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("message", message);
            // The count reported is the number of orders actually stored, not the size of the
            // server list.
            result.put("count", size);
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processOrder", "Error: " + e.toString());
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    private void insertOrUpdateOrder(Order order, Long sessionId) {
        EOrder eOrder = new EOrder();
        eOrder.setTransationID(order.transationId);
        eOrder.setDistributorId(sessionId);
        eOrder.setValeHtml(order.htmlDeliveryVoucher);
        // The voucher and partial orders are stored as JSON text, so they are serialised again
        // here rather than kept as objects.
        eOrder.setValeJson(new Gson().toJson(order.jsonDeliveryVoucher));
        eOrder.setAddress(order.address);
        eOrder.setProvinceName(order.province);
        eOrder.setMunicipalityName(order.municipality);
        eOrder.setAction(order.lastAction);
        eOrder.setDispatch(Utils.ConvertStringToDate(order.dispatchDate, "yyyy-MM-dd'T'HH:mm:ss"));
        eOrder.setShipping(Utils.ConvertStringToDate(order.deliveryDate, "yyyy-MM-dd'T'HH:mm:ss"));
        eOrder.setShippingClient(order.clientDeliveryDate != null ? Utils.ConvertStringToDate(order.clientDeliveryDate, "yyyy-MM-dd'T'HH:mm:ss") : null);
        // auditDate arrives in seconds since the epoch and Date wants milliseconds, e.g. 1000
        // becomes 1000000 ms.
        eOrder.setReview(order.auditDate != null ? new Date(order.auditDate.longValue() * 1000L) : null);
        // Null note and phone become empty strings, so stored rows never hold null for these
        // columns.
        eOrder.setNote(order.note == null ? "" : order.note);
        eOrder.setOrderReposition(order.order_reposition);
        eOrder.setObservationCount(order.observationCount);
        eOrder.setIdDispatch(order.idDispatch);
        eOrder.setPaymentType(order.paymentType);
        eOrder.setPhone(order.phone != null ? order.phone : "");
        eOrder.setCourrier(order.courrier);
        eOrder.setPartialOrders(new Gson().toJson(order.partialOrders));
        eOrder.setIdDeliveryAddresses(order.idDeliveryAddress);
        eOrder.setState(order.status);
        //Si viene con latitud y longitud, se guardan
        //Sino antes se verifica si ya el registro existía en el celular
        //Si el registro existe, debe conservar lat y lng
        EOrder recordOrder = getOrder(order.transationId, sessionId);
        if (order.orderWithCoordinates) {
            // With orderWithCoordinates set, lat and lng are assumed non-null; a missing value
            // throws here.
            eOrder.setLat(order.lat.toString());
            eOrder.setLng(order.lng.toString());
        } else {
            if (recordOrder != null) {
                eOrder.setLat(recordOrder.getLat());
                eOrder.setLng(recordOrder.getLng());
            }
        }
        if (recordOrder == null)
            daoSession.getEOrderDao().insert(eOrder);
        else {
            // Copying the stored id makes the update hit the existing row, not a detached one.
            eOrder.setId(recordOrder.getId());
            daoSession.getEOrderDao().update(eOrder);
        }
    }

    /**
     * Envía la operación de crédito del distribuidor al servidor si hay conexión
     *
     * @param callback
     * @param token
     * @param balanceOperation
     * @param email
     */
    private void makeCreditService(IApplicationCallback callback, final String token, final BalanceOperation balanceOperation, final String email) {
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
        // Credit operations follow the same cascade, so an offline device reports failure at once
        // instead of queueing the operation.
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    makeCreditRequest(connectivityController, result, callback, token, email, balanceOperation);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        }
        else
            if (connectivityController.isMobileDataAvailable(context)) {
                connectivityController.isInternetAvailable(new IInternetAvailable() {
                    @Override
                    public void onInternetAvailable() {
                        makeCreditRequest(connectivityController, result, callback, token, email, balanceOperation);
                    }

                    @Override
                    public void onNotAvailable() {
                        result.put("code", 404);
                        result.put("message", context.getString(R.string.data_no_internet_connection));
                        callback.getSyncResult(false, result);
                    }
                }, context);
            }
            else {
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                // The operation is not kept anywhere when no link is available; only the failure
                // is reported.
                callback.getSyncResult(false, result);
            }
    }

}
