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
import com.zalmerel.distributor.persistence.domain.ConfirmOrder;
import com.zalmerel.distributor.persistence.domain.ConfirmOrderResponse;
import com.zalmerel.distributor.persistence.domain.Remittance;
import com.zalmerel.distributor.persistence.entities.DaoSession;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.entities.EDistributorDao;
import com.zalmerel.distributor.persistence.entities.EOrder;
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
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseController implements IDatabaseController {

    IControllerManager manager;
    Context context;

    /*----------------------------------------------REQUEST CONTROLLERS------------------------------------------------------------*/

    private void makeCreditRequest(IConnectivityController connectivityController, HashMap<String, Object> apiResult, IApplicationCallback callback,
                            String authorization, String email, BalanceOperation request){
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, authorization);
        Gson gson = new Gson();
        JSONObject params = null;
        try {
            // The request is turned into JSON by Gson and then parsed again by JSONObject. If that
            // parse fails, an empty body is sent instead of cancelling the request.
            params = new JSONObject(gson.toJson(request));
            Log.e(DatabaseController.class.getName(), "makeCreditRequest: " + params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestURL = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_MAKE_CREDIT_OPERATION);
        connectivityController.makeRequestJsonBody(Request.Method.POST, requestURL,
                balanceResponse -> processMakeCredit(callback, balanceResponse, email, request, apiResult),
                error -> processRequestError(error, apiResult, callback), context, params != null ? params : new JSONObject(),
                loadCertificate(context), headers);
    }

    private void processMakeCredit(IApplicationCallback callback, String balanceResponse, String email, BalanceOperation balanceOperation, HashMap<String, Object> apiResult) {
        try {
            Logger.e(context, "ApplicationController - processMakeCredit ", balanceResponse);
            Log.e(DatabaseController.class.getName(), "processMakeCredit: " + balanceResponse);
            // The response must be a number; otherwise it is treated as an error below
            Double.parseDouble(balanceResponse);
            // unique() returns null when no distributor matches, which leads to the 500 reply. It
            // throws if more than one row shares the email.
            EDistributor eDistributor = (EDistributor) daoSession.getEDistributorDao().queryBuilder()
                    .where(EDistributorDao.Properties.Email.eq(email)).unique();
            if (eDistributor != null) {
                //Insert operacion banco
                EBank eBankLast = getLastBank();

                if (eBankLast != null) {
                    Logger.e(context, "ApplicationController - processMakeCredit",
                            "Operacion Banco Local: Distribuidor: " + eDistributor.getId() +
                                    "Record Before, RemittanceId: " + eBankLast.getRemittanceId() +
                                    "Initial amount: " + eBankLast.getStartAmount() + " Amount: " + eBankLast.getAmount() + " End Amount: " +
                                    eBankLast.getEndAmount());
                }

                EBank eBank = new EBank();
                // Operation type 3 marks a balance increase, so Amount is added to the start
                // amount below.
                eBank.setOperationType(3);//Aumentar saldo
                eBank.setEmail("");
                eBank.setUser(email);
                eBank.setCreated(new Date());

                eBank.setMessage(balanceOperation.Reason);
                // This chains the local ledger so each bank row starts where the previous one
                // ended. For example, a last end amount of 150 plus a credit of 50 gives start 150
                // and end 200. With no earlier row, the chain starts from 0.
                eBank.setStartAmount(eBankLast != null ? eBankLast.getEndAmount() : 0);
                eBank.setAmount(balanceOperation.Amount);
                eBank.setEndAmount(eBank.getStartAmount() + balanceOperation.Amount);
                addBank(eBank);

                Logger.e(context, "ApplicationController - processMakeCredit",
                        "Operacion Banco Local Insertar: Distribuidor: " + eDistributor.getId() +
                                "Record Before, RemittanceId: " + eBank.getRemittanceId() +
                                "Initial amount: " + eBank.getStartAmount() + " Amount: " + eBank.getAmount() + " End Amount: " +
                                eBank.getEndAmount());

                // The success reply is sent only after the local bank row is written, so the
                // caller never sees success without a matching ledger entry.
                apiResult.put("code", 200);
                apiResult.put("message", "El reporte de gasto se ha enviado.");
                callback.getSyncResult(true, apiResult);

            } else {
                apiResult.put("code", 500);
                apiResult.put("message", "Distribuidor invalido.");
                callback.getSyncResult(false, apiResult);
            }
        } catch (NumberFormatException nfe) {
            Logger.e(context, "ApplicationController - processMakeCredit", "Error: " + nfe.toString());
            // appValidation is given the raw body. A non-null result means the server asked for an
            // app upgrade, and its StatusCode is passed through as the reply code.
            AppValidation appV = appValidation(balanceResponse);
            if (appV != null) {
                apiResult.put("code", appV.StatusCode);
                apiResult.put("message", context.getString(R.string.app_upgrade));
                callback.getSyncResult(false, apiResult);
            } else {
                apiResult.put("code", 500);
                apiResult.put("message", "Error al ejecutar la transacci\u00f3n. Vuelva a intentarlo.");
                callback.getSyncResult(false, apiResult);
            }
        }
    }


    /**
     * The request is sent only after a real internet check on Wi-Fi first, then mobile data. Each
     * path reports 404 with its own message when the check fails, and a separate 404 when neither
     * network is present.
     */
    private void confirmOrderService(IApplicationCallback callback, String authorization, ConfirmOrder confirmOrder, Long distributorId){
        // One result map is shared by the request and its callbacks. Each reply adds code and
        // message to it before the callback runs.
        HashMap<String, Object> apiResult = new HashMap<>();
        IConnectivityController connectivityController = manager.getConnectionController();
        if(connectivityController.isWifiAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    confirmOrderRequest(connectivityController, apiResult, callback, authorization, distributorId,confirmOrder);
                }

                @Override
                public void onNotAvailable() {
                    apiResult.put("code", 404);
                    apiResult.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, apiResult);
                }
            }, context);
        }else if(connectivityController.isMobileDataAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    confirmOrderRequest(connectivityController, apiResult, callback, authorization, distributorId, confirmOrder);
                }

                @Override
                public void onNotAvailable() {
                    apiResult.put("code", 404);
                    apiResult.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, apiResult);
                }
            }, context);
        }else{
            apiResult.put("code", 404);
            apiResult.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, apiResult);
        }
    }

    private void confirmOrderRequest(IConnectivityController connectivityController, HashMap<String, Object> apiResult, IApplicationCallback callback,
                                     String authorization, Long distributorId, ConfirmOrder confirmOrder){
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, authorization);
        Gson gson = new Gson();
        JSONObject params = null;
        try {
            params = new JSONObject(gson.toJson(confirmOrder));
            Log.e(DatabaseController.class.getName(), "confirmOrderRequest: " + params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestURL = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_CONFIRM_ORDER);
        connectivityController.makeRequestJsonBody(Request.Method.POST, requestURL,
                confirmOrderServiceResponse -> processConfirmOrder(callback, confirmOrderServiceResponse, distributorId, apiResult, confirmOrder.IdTransaction),
                error -> processRequestError(error, apiResult, callback), context, (params != null) ? params : new JSONObject(),
                loadCertificate(context), headers);
    }

    private void processConfirmOrder(IApplicationCallback callback, String confirmOrderServiceResponse, Long idDistributor, HashMap<String, Object> apiResult, Long idTransaction){
        try{
            Logger.e(context, "ApplicationController - processConfirmOrder ", confirmOrderServiceResponse);
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ConfirmOrderResponse>>() {}.getType();
            // The server answers with a list, and only the first element is read. An empty list
            // means the order was not confirmed.
            ArrayList<ConfirmOrderResponse> apiResponse = (ArrayList<ConfirmOrderResponse>) gson.fromJson(confirmOrderServiceResponse, listType);
            if(!apiResponse.isEmpty()){
                ConfirmOrderResponse confirmOrderResponse = apiResponse.get(0);
                String message = "";
                // The state defaults to ASSIGNED_ORDER, so any status other than 1 or 2 leaves the
                // order assigned but still saves it, with the offline-pending message.
                Long state = Utils.ASSIGNED_ORDER;
                int code = 200;
                // getOrder may find no row for this transaction and distributor. Nothing here
                // checks for that before the setters below are called.
                EOrder eOrder = getOrder(idTransaction, idDistributor);
                // Status is compared with equals against boxed Integer values 1 and 2. If Status
                // has a different boxed type, neither branch matches and the order stays assigned.
                // A null Status throws.
                if(confirmOrderResponse.Status.equals(1)){
                    state = Utils.CONFIRM_ORDER;
                    message = "La orden ha sido confirmada.";
                }else if(confirmOrderResponse.Status.equals(2)){
                    state = Utils.CANCEL_ORDER;
                    message = "La orden ha sido cancelada.";
                }else{
                    message = "La orden ha sido confirmada offline, quedando pendiente ha sincronizar.";
                }
                //Actualizamos el estado de la orden
                eOrder.setShipping(new Date());
                // Sync is set to false on every outcome, so the order is always queued for a later
                // sync, even after the server has confirmed it.
                eOrder.setSync(false);
                eOrder.setState(state);
                daoSession.getEOrderDao().update(eOrder);
                apiResult.put("code", code);
                apiResult.put("message", message);
                callback.getSyncResult(true, apiResult);
            }else{
                Logger.e(context, "ApplicationController - processConfirmOrder",
                        "Confirmar Order: Distribuidor: " + idDistributor + " Orden no confirmada. Body: " + confirmOrderServiceResponse);
                // A 303 reply is still reported as success (true) to the callback. Only the
                // message and code tell the caller the order was not confirmed.
                apiResult.put("code", 303);
                apiResult.put("message", "La orden no fue confirmada.");
                callback.getSyncResult(true, apiResult);
            }
        }catch (JsonSyntaxException e){
            Logger.e(context, "ApplicationController - processConfirmOrder", "Error: " + e.toString());
            apiResult.put("code", 500);
            apiResult.put("message", e.toString());
            callback.getSyncResult(false, apiResult);
        }
    }


    private void apkDownloadService(IApplicationCallback callback, String url){
        HashMap<String, Object> apiResult = new HashMap<>();
        IConnectivityController connectivityController = manager.getConnectionController();
        if(connectivityController.isWifiAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    apkDownloadCounterRequest(connectivityController, apiResult, callback, url);
                }

                @Override
                public void onNotAvailable() {
                    apiResult.put("code", 404);
                    apiResult.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, apiResult);
                }
            }, context);
        }else if(connectivityController.isMobileDataAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    apkDownloadCounterRequest(connectivityController, apiResult, callback, url);
                }

                @Override
                public void onNotAvailable() {
                    apiResult.put("code", 404);
                    apiResult.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, apiResult);
                }
            }, context);
        }else{
            apiResult.put("code", 404);
            apiResult.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, apiResult);
        }
    }

    private void apkDownloadCounterRequest(IConnectivityController connectivityController,
                                           HashMap<String, Object> apiResult, IApplicationCallback callback, String url){
        Map<String, String> headers = new HashMap<>();
        // A null authorization means the download counter request carries only the default headers
        // from Utils.
        Utils.AddValuesToHeaderMap(headers, context, null);
        connectivityController.makeRequestJsonBody(Request.Method.GET, url,
                response -> processApkDownloadCounter(callback, apiResult, response),
                error -> processRequestError(error, apiResult, callback), context, new JSONObject(),
                loadCertificate(context), headers);
    }

    private void processApkDownloadCounter(IApplicationCallback callback, HashMap<String, Object> apiResult, String response) {
        apiResult.put("code", 200);
        // The raw response body is handed back under "body" without parsing. The caller is
        // expected to read it.
        apiResult.put("body", response);
        apiResult.put("message", context.getString(R.string.successful));
        callback.getSyncResult(true, apiResult);
    }


    private void apkService(IApplicationCallback callback, String nameSpace){
        HashMap<String, Object> apiResult = new HashMap<>();
        IConnectivityController connectivityController = manager.getConnectionController();
        if(connectivityController.isWifiAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    apkRequest(connectivityController, apiResult, callback, nameSpace);
                }

                @Override
                public void onNotAvailable() {
                    apiResult.put("code", 404);
                    apiResult.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, apiResult);
                }
            }, context);
        }else if(connectivityController.isMobileDataAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    apkRequest(connectivityController, apiResult, callback, nameSpace);
                }

                @Override
                public void onNotAvailable() {
                    apiResult.put("code", 404);
                    apiResult.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, apiResult);
                }
            }, context);
        }else{
            apiResult.put("code", 404);
            apiResult.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, apiResult);
        }
    }

    private void apkRequest(IConnectivityController connectivityController, HashMap<String, Object> apiResult, IApplicationCallback callback, String nameSpace){
        // The namespace is put into the URL_DOWNLOAD template in place of the {app_name_space}
        // placeholder. The request is sent with no extra headers.
        connectivityController.makeRequestJsonBody(Request.Method.GET,
                context.getString(R.string.URL_DOWNLOAD).replace("{app_name_space}", nameSpace),
                nearbyResponse -> processApk(callback, apiResult, nearbyResponse),
                error -> processRequestError(error, apiResult, callback), context, new JSONObject(),
                loadCertificate(context), new HashMap<>());
    }

    private void processApk(IApplicationCallback callback, HashMap<String, Object> apiResult, String nearbyResponse) {
        apiResult.put("code", 200);
        apiResult.put("body", nearbyResponse);
        apiResult.put("message", "Successful");
        callback.getSyncResult(true, apiResult);
    }

    /*----------------------------------------------REQUEST CONTROLLERS------------------------------------------------------------*/
    /*-------------------------------------------------END---------------------------------------------------------------------------*/


    /*-------------------------------------------------REMITTANCES-------------------------------------------------------------------*/

    DaoSession daoSession;

    private void remittancesUnassignedService(IApplicationCallback callback, String authorization){
        HashMap<String, Object> apiResult = new HashMap<>();
        IConnectivityController connectivityController = manager.getConnectionController();
        if(connectivityController.isWifiAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesUnassignedRequest(connectivityController, apiResult, callback, authorization);
                }

                @Override
                public void onNotAvailable() {
                    apiResult.put("code", 404);
                    apiResult.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, apiResult);
                }
            }, context);
        }else if(connectivityController.isMobileDataAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesUnassignedRequest(connectivityController, apiResult, callback, authorization);
                }

                @Override
                public void onNotAvailable() {
                    apiResult.put("code", 404);
                    apiResult.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, apiResult);
                }
            }, context);
        }else{
            apiResult.put("code", 404);
            apiResult.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, apiResult);
        }
    }

    private void remittancesUnassignedRequest(IConnectivityController connectivityController, HashMap<String, Object> apiResult,
                                              IApplicationCallback callback, String authorization){
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, authorization);
        String requestURL = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_REMITTANCES_UNASSIGNED);
        connectivityController.makeRequestJsonBody(Request.Method.GET, requestURL,
                remittanceResponse -> processRemittancesUnassigned(callback, remittanceResponse, apiResult),
                error -> processRequestError(error, apiResult, callback), context, new JSONObject(),
                loadCertificate(context), headers);
    }

    private void processRemittancesUnassigned(IApplicationCallback callback, String remittanceResponse, HashMap<String, Object> apiResult){
        try{
            Logger.e(context, "ApplicationController - processRemittancesUnassigned ", remittanceResponse);
            // The date format has no time zone, so server timestamps are read in the device's
            // default time zone.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            Type remittancesAvailable = new TypeToken<ArrayList<Remittance>>() {}.getType();
            // An empty JSON array gives an empty list and a count of 0, but it still wipes every
            // unassigned row. An empty or null body can make Gson return null, and the size call
            // below would then throw outside the JsonSyntaxException handler.
            ArrayList<Remittance> remittancesList = (ArrayList<Remittance>) gson.fromJson(remittanceResponse, remittancesAvailable);

            //Deleting unassigned remittances
            List<ERemittance> remittancesUnassigned = daoSession.getERemittanceDao().queryBuilder().where((ERemittanceDao.Properties.Status.eq(Utils.UNASSIGNED_REMITTANCE))).list();
            for (ERemittance remittanceUnassign : remittancesUnassigned) {
                daoSession.delete(remittanceUnassign);
            }
            // The cache is cleared after the deletes and again after the inserts so later queries
            // read the rows just written, not stale entities for the same remittance ids.
            cacheClear();

            //Updating Remittances
            for (Remittance remittance : remittancesList) {
                insertOrUpdateUnassignedRemittance(remittance);
                Logger.e(context, "ApplicationController - processRemittancesUnassigned",
                        "Insertar Remesa disponible: RemittanceId" + remittance.fldRemittanceID);

            }
            cacheClear();

            String message;
            // The count sent back is the number of remittances the server returned, not the number
            // of rows now stored.
            if(remittancesList.size() > 0) {
                message = "Hay "+ remittancesList.size() +" disponibles.";
            }else{
                message = "No hay remesas disponibles.";
            }
            Logger.e(context, "ApplicationController - processRemittancesUnassigned", message);
            apiResult.put("code", 200);
            apiResult.put("message", message);
            apiResult.put("count", remittancesList.size());
            callback.getSyncResult(true, apiResult);
        }catch (JsonSyntaxException e){
            Logger.e(context, "ApplicationController - processRemittancesUnassigned", "Error: " + e.toString());
            AppValidation appV = appValidation(remittanceResponse);
            if (appV != null) {
                apiResult.put("code", appV.StatusCode);
                apiResult.put("message", context.getString(R.string.app_upgrade));
                callback.getSyncResult(false, apiResult);
            }else{
                apiResult.put("code", 500);
                apiResult.put("message", e.toString());
                callback.getSyncResult(false, apiResult);
            }
        }
    }

    private void insertOrUpdateUnassignedRemittance(Remittance remittance){
        ERemittance eRemittance = new ERemittance();

        eRemittance.setRecipientName(remittance.fldRecipientName);
        eRemittance.setRecipientAddress(remittance.fldRecipientAddress);
        eRemittance.setRecipientPhone(remittance.fldRecipientPhone);
        eRemittance.setRecipientLocality(remittance.fldLocalityNameSpa);
        eRemittance.setRecipientProvince(remittance.fldProvinceNameSpa);
        eRemittance.setRemittanceID(remittance.fldRemittanceID);
        eRemittance.setAmount(remittance.fldRemittanceAmount);
        // A null first or last name becomes the text "null" inside the client name.
        eRemittance.setClientName(remittance.fldClientFirstName + " " + remittance.fldClientLastName);
        eRemittance.setStatus(Utils.UNASSIGNED_REMITTANCE);
        eRemittance.setCreated(remittance.RemittanceDateCreated);
        eRemittance.setSelected(null);
        eRemittance.setDelivery(null);
        eRemittance.setProviderId(remittance.ProviderId);
        eRemittance.setServiceOrderId(remittance.fldServiceOrderId);
        eRemittance.setDistributor(null);

        // The lookup only decides insert versus update; the entity written is always the fresh
        // object built above, not the stored record. Fields not set here are written as their
        // defaults, and the update relies on the fresh object's own key.
        ERemittance recordRemittance = daoSession.getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.RemittanceID.eq(remittance.fldRemittanceID)).unique();

        if (recordRemittance == null) {
            daoSession.getERemittanceDao().insert(eRemittance);
        }else{
            daoSession.getERemittanceDao().update(eRemittance);
        }
    }


    /**
     * The dates are passed through as given. Connectivity is checked the same way as in the other
     * services before the range request is made.
     */
    private void remittancesConfirmedByRangeService(IApplicationCallback callback, String authorization, String fromDate, String toDate, Long distributorId){
        HashMap<String, Object> apiResult = new HashMap<>();
        IConnectivityController connectivityController = manager.getConnectionController();
        if(connectivityController.isWifiAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesConfirmedByRangeRequest(connectivityController, apiResult, callback, authorization, fromDate, toDate, distributorId);
                }

                @Override
                public void onNotAvailable() {
                    apiResult.put("code", 404);
                    apiResult.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, apiResult);
                }
            }, context);
        }else if(connectivityController.isMobileDataAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesConfirmedByRangeRequest(connectivityController, apiResult, callback, authorization, fromDate, toDate, distributorId);
                }

                @Override
                public void onNotAvailable() {
                    apiResult.put("code", 404);
                    apiResult.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, apiResult);
                }
            }, context);
        }else{
            apiResult.put("code", 404);
            apiResult.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, apiResult);
        }
    }

}
