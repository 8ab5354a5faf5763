/*
 * Talks to the distributor server for the account balance, credit entries, the bank operation
 * history and V2 transfers, and copies each successful result into local repositories. Every
 * public operation checks Wi-Fi first, then mobile data, and then asks the connectivity controller
 * to probe real internet access asynchronously before it builds a request. Each request method
 * serializes its input to JSON, adds auth headers and hands success and error lambdas to the
 * connectivity controller, which route to a matching process method or to processRequestError. One
 * result map, created by the public method, travels through these steps and is filled with a
 * "code" and a "message" before it reaches the caller's callback with a success flag.
 */
package com.zalmerel.distributor.logic.controller;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.IApplicationCallback;
import com.zalmerel.distributor.logic.impl.IBankService;
import com.zalmerel.distributor.logic.impl.IConnectivityController;
import com.zalmerel.distributor.logic.impl.IInternetAvailable;
import com.zalmerel.distributor.persistence.domain.AppValidation;
import com.zalmerel.distributor.persistence.domain.Balance;
import com.zalmerel.distributor.persistence.domain.BalanceOperation;
import com.zalmerel.distributor.persistence.domain.BalanceOperationV2;
import com.zalmerel.distributor.persistence.domain.BankParameter;
import com.zalmerel.distributor.persistence.domain.BankZalmerel;
import com.zalmerel.distributor.persistence.domain.ServicesOrders;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.entities.EBankZalmerel;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.entities.ERemittancesUser;
import com.zalmerel.distributor.persistence.entities.EServiceOrder;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.security.log.Logger;
import com.zalmerel.distributor.view.common.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state beyond the three collaborators set in the constructor; each public call builds
 * its own result map, so calls do not share reply data.
 */
public class BankServiceController implements IBankService {

    /**
     * Supplies the transport checks, the internet probe and the HTTP call; every network path in
     * this class goes through it.
     */
    private IConnectivityController connectivityController;
    /**
     * Gives access to the session, bank, bank-operation, service-order and remittance-user
     * repositories that the process methods read and write.
     */
    private IPersistenceController persistenceController;
    /**
     * Used for string resources (server URLs and user-facing messages), header building and
     * logging, so it must stay usable while requests are in flight.
     */
    private Context context;

    public BankServiceController(IConnectivityController connectivityController, IPersistenceController persistenceController, Context context)    {
        this.connectivityController=connectivityController;
        this.persistenceController=persistenceController;
        this.context=context;
    }

    /**
     * Refreshes the stored balance of distributor distributorId. Wi-Fi is tried before mobile
     * data; with neither, the callback gets code 404 at once and no network call is made. When a
     * transport is present, the outcome arrives later through the internet probe.
     */
    @Override
    public void balanceService( IApplicationCallback callback, String authorization, Long distributorId) {
        HashMap<String,Object> result=new HashMap<>();

        if (connectivityController.isWifiAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    balanceRequest(connectivityController,result,callback,authorization,distributorId);
                }

                @Override
                public void onNotAvailable() {
                    // Code 404 here means a transport exists but the probe failed; the message
                    // resource differs from the mobile-data branch so the user can tell which link
                    // is down.
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            },context);
        }else if (connectivityController.isMobileDataAvailable(context)){
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    balanceRequest(connectivityController,result,callback,authorization,distributorId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            },context);
        }else {
            // Neither Wi-Fi nor mobile data is up, so the callback runs synchronously, before
            // balanceService returns.
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }




    /**
     * The value named sessionId is the distributorId from balanceService and is later used as the
     * primary key of the local session record.
     */
    private void balanceRequest(IConnectivityController connectivityController,HashMap<String,Object>result, IApplicationCallback callback,String authorization, Long sessionId){


        Map<String, String> headers = new HashMap<>();
        // Utils fills the map with the authorization value and other app headers; every request in
        // this class builds its headers the same way.
        Utils.AddValuesToHeaderMap(headers,context,authorization);

        // Sends a GET with an empty JSON body. The response string goes to processBalance, and a
        // Volley error goes to processRequestError with the same result map.
        connectivityController.makeRequestJsonBody(Request.Method.GET,context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_BALANCE), response ->
                processBalance(callback, response,sessionId), error-> processRequestError(error,result,callback),context,new JSONObject(), null,headers);
    }

    /**
     * Parses the body as a Balance, copies its three amounts onto the local distributor and
     * reports code 200. A body that is not valid JSON for Balance ends in the catch with code 500
     * and the exception text as the message. Unlike the other process methods, it builds fresh
     * result maps rather than reusing the one from balanceRequest.
     */
    private void processBalance(IApplicationCallback callback, String response,Long userIdd){
        try {
            // Logger.e is used here for ordinary tracing of the raw reply, not only for errors.
            Logger.e(context,"ApplicationController - processBalance ",response);

            Gson gson = new Gson();
            java.lang.reflect.Type listType = new TypeToken<Balance>() {}.getType();
            Balance balance = gson.fromJson(response, listType);
            // Looks the distributor up by id; when no record is found, the update is skipped but
            // the method still reports success below.
            EDistributor user = persistenceController.getSessionRepository().byPrimaryKey(userIdd);

            if (user!=null) {
                // The current, remaining and to-deliver amounts are overwritten with the server
                // values, so the local record mirrors the last successful reply.
                user.setSaldoActual(balance.CurrentAmount);
                user.setSaldoRestante(balance.RemainingAmount);
                user.setSaldoAEntrega(balance.ToDeliver);
                persistenceController.getSessionRepository().update(user);
            }

            Logger.e(context,"ApplicationController - processBalance",(user != null ? user.getId() : null) + " CurrentAmount: "
                    + balance.CurrentAmount + " RemainingAmount: " + balance.RemainingAmount + " ToDeliver: " + balance.ToDeliver);
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("message", "El balance ha sido actualizado.");
            callback.getSyncResult(true, result);

        } catch (JsonSyntaxException e) {
            Logger.e(context,"ApplicationController - processBalance","Error: " + e.toString());
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 500);
            result.put("message",e.toString());
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Sends a credit operation to the server and, on a numeric reply, appends a matching entry to
     * the local bank ledger. Connectivity handling matches balanceService: Wi-Fi first, then
     * mobile data, and code 404 when neither works.
     */
    @Override
    public void makeCreditService(IApplicationCallback callback, String authorization, BalanceOperation balanceOperation, String userEmail) {
        HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    makeCreditRequest(connectivityController, result, callback, authorization, userEmail, balanceOperation);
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
                    makeCreditRequest(connectivityController, result, callback, authorization, userEmail, balanceOperation);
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
     * Gson serializes the BalanceOperation and the text is reparsed into a JSONObject; if
     * reparsing throws, parameters stays null and an empty JSON object is posted instead.
     */
    private void makeCreditRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String authorization, String userEmail, BalanceOperation balanceOperation) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers,context,authorization);

        JSONObject parameters= null;
        Gson gson=new Gson();

        try {
            parameters = new JSONObject(gson.toJson(balanceOperation));
            Log.e(DatabaseController.class.getName(),"makeCreditRequest: " +parameters.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL=context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_MAKE_CREDIT_OPERATION);
        // The success lambda captures the operation and the email, so processMakeCredit can build
        // the local ledger entry without another lookup.
        connectivityController.makeRequestJsonBody(Request.Method.POST,URL, response ->
                processMakeCredit(callback, response,userEmail,balanceOperation,result), error-> processRequestError(error,result,callback),context,(parameters != null ? parameters : new JSONObject()), null,headers);
    }

    /**
     * Treats any reply that parses as a number as success. On success it requires a local session
     * for userEmail and then chains a new ledger entry from the last one. A non-numeric reply is
     * checked by Utils.appValidation: if that yields an AppValidation, its StatusCode and the
     * upgrade message are reported, otherwise code 500.
     */
    private void processMakeCredit(IApplicationCallback callback, String response,String userEmail,BalanceOperation balanceOperation,HashMap<String, Object>result) {
        EDistributor distributor = null;
        try {
            Logger.e(context, "ApplicationController - processMakeCredit ", response);
            Log.e(DatabaseController.class.getName(),"processMakeCredit: " +response);
            // a non-numeric response means the operation failed
            Double.parseDouble(response);

            // The session is fetched by email. Without one, no ledger row is written even though
            // the server has already accepted the operation.
            distributor=persistenceController.getSessionRepository().getSession(userEmail);

            if (distributor==null){
                result.put("code", 500);
                result.put("message", "Distribuidor invalido.");
                callback.getSyncResult(false, result);
                return;
            }

            // The most recent ledger row supplies the running balance, because each row starts at
            // the previous row's end amount.
            EBank eBankLast=persistenceController.getBankRepository().getLastBank();

            if (eBankLast != null)
            Logger.e(context, "ApplicationController - processMakeCredit",
                    "Operacion Banco Local: Distribuidor: " + distributor.getId() + "Record Before, RemittanceId: " + eBankLast.getRemittanceId()
                            + "Initial amount: " + eBankLast.getStartAmount() + " Amount: " + eBankLast.getAmount() + " End Amount: " + eBankLast.getEndAmount());

            //agregar al banco
            EBank eBank=new EBank();
            // Type 3 marks a credit entry here, while processTransferV2Money writes type 0;
            // readers of the ledger tell entries apart by this value.
            eBank.setOperationType(3);
            eBank.setEmail("");
            eBank.setUser(userEmail);
            eBank.setCreated(new Date());
            eBank.setMessage(balanceOperation.Reason);
            // With no previous row, the chain starts at 0. For example, a last end amount of 100
            // and an Amount of 25 give start 100, amount 25 and end 125.
            eBank.setStartAmount((eBankLast!=null? eBankLast.getEndAmount():0));
            eBank.setAmount(balanceOperation.Amount);
            eBank.setEndAmount(eBank.getStartAmount() + balanceOperation.Amount);
            persistenceController.getBankRepository().create(eBank);

            Logger.e(context, "ApplicationController - processMakeCredit",
                    "Operacion Banco Local Insertar: Distribuidor: " + distributor.getId() + "Record Before, RemittanceId: " + eBank.getRemittanceId()
                            + "Initial amount: " + eBank.getStartAmount() + " Amount: " + eBank.getAmount() + " End Amount: " + eBank.getEndAmount());

            // Success is reported only after the ledger row has been created.
            result.put("code", 200);
            result.put("message", "El reporte de gasto se ha enviado.");
            callback.getSyncResult(true, result);
        } catch (NumberFormatException e) {
            Logger.e(context, "ApplicationController - processMakeCredit", "Error: " + e.toString());

            // A non-numeric body may carry an app-version check result; a non-null appV switches
            // the reply to its StatusCode with the upgrade prompt.
            AppValidation appV=Utils.appValidation(response,context);

            if (appV!=null){
                result.put("code",appV.StatusCode);
                result.put("message",context.getString(R.string.app_upgrade));
            }else {
                result.put("code", 500);
                result.put("message", "Error al ejecutar la transacción. Vuelva a intentarlo.");
            }
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Fetches the distributor's bank operation history and replaces the local copy of it,
     * including the service orders attached to each payment. Connectivity checks follow the same
     * Wi-Fi, mobile data, 404 order as the other public methods.
     */
    @Override
    public void myBankOperations(IApplicationCallback callback, String authorization, BankParameter bankParameter, String userEmail) {
        HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    bankOperationsRequest(connectivityController, result, callback, authorization, userEmail, bankParameter);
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
                    bankOperationsRequest(connectivityController, result, callback, authorization, userEmail, bankParameter);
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
     * BankParameter is posted as the JSON body, built the same way as in makeCreditRequest, with
     * an empty object if conversion fails.
     */
    private void bankOperationsRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String authorization, String userEmail, BankParameter bankParameter) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers,context,authorization);

        JSONObject parameters= null;
        Gson gson=new Gson();

        try {
            parameters = new JSONObject(gson.toJson(bankParameter));
            Log.e(DatabaseController.class.getName(),"bankOperationsRequest: " +parameters.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL=context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_BANK_OPERATIONS);
        connectivityController.makeRequestJsonBody(Request.Method.POST,URL, response ->
                processBankOperations(callback, response,userEmail,bankParameter,result), error-> processRequestError(error,result,callback),context,(parameters != null ? parameters : new JSONObject()), null,headers);

    }

    /**
     * Parses the reply as a list of BankZalmerel, deletes this user's stored operations and their
     * service orders, then inserts each operation with its nested orders. A parse failure or a
     * null list reports code 500 with the exception text and leaves stored data untouched, because
     * deletion only happens after parsing succeeds.
     */
    private void processBankOperations(IApplicationCallback callback, String response,String userEmail,BankParameter bankParameter,HashMap<String,Object>result) {

        Log.e(DatabaseController.class.getName(),"processBankOperations: " +response);

        try {
            Logger.e(context, "ApplicationController - processBankOperations ", response);

            // Dates in the reply must match this pattern, which has seconds but no fraction or
            // zone; values in other layouts fail to parse.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            java.lang.reflect.Type listType = new TypeToken<ArrayList<BankZalmerel>>() {
            }.getType();

            ArrayList<BankZalmerel> bankZalmerelArray = gson.fromJson(response, listType);
            // Gson returns null for an empty body rather than throwing, so this turns that case
            // into the same error path as malformed JSON.
            if (bankZalmerelArray == null) {
                throw new JsonSyntaxException("Empty bank operations response");
            }

            // Clearing first makes the insert loop a full replacement; without it, repeated
            // refreshes would add the same operations again.
            deleteMyBanZalmerelOperationLocal(userEmail);

            for (BankZalmerel bankZalmerel:bankZalmerelArray){

                EBankZalmerel eBankZalmerel=new EBankZalmerel();

                eBankZalmerel.setCurrency(bankZalmerel.currency);
                eBankZalmerel.setPaymentAmount(bankZalmerel.paymentAmount);
                eBankZalmerel.setPaymentDate(bankZalmerel.paymentDate);
                // The payment fee is always stored as null, whatever the server sent.
                eBankZalmerel.setPaymentFee(null);
                eBankZalmerel.setPaymentFinal(bankZalmerel.paymentFinal);
                eBankZalmerel.setPaymentInitialAmount(bankZalmerel.paymentInitialAmount);
                // Operations of type 1 get the fixed review text "Remesa" instead of the server's
                // review; other types keep their own text.
                eBankZalmerel.setPaymentReview((bankZalmerel.paymentType == 1 ? "Remesa" : bankZalmerel.paymentReview));
                eBankZalmerel.setPaymentType(bankZalmerel.paymentType);
                eBankZalmerel.setRemittanceDistributor(bankZalmerel.remittanceDistributor);

                eBankZalmerel.setFldPaymentNumber(bankZalmerel.fldPaymentNumber);

                persistenceController.getBankZalmerelRepository().create(eBankZalmerel);

                Logger.e(context, "ApplicationController - processBankOperations ",
                        "Banco ZALMEREL. Distribuidor: " + bankZalmerel.remittanceDistributor+ " Payment Number:" +bankZalmerel.fldPaymentNumber
                                + " Amount: " +bankZalmerel.paymentAmount+ "   Initial Amount: "+ bankZalmerel.paymentInitialAmount
                                + " Final: "  + bankZalmerel.paymentFinal + " Payment date: " + bankZalmerel.paymentDate);

                // Nested orders are optional, and a null list stores the operation alone. Each
                // order keeps its fldPaymentNumber, which deleteMyBanZalmerelOperationLocal uses
                // to find it again.
                if(bankZalmerel.servicesOrders!=null){
                    for (ServicesOrders servicesOrders:bankZalmerel.servicesOrders){
                        EServiceOrder eServiceOrder=new EServiceOrder();

                        eServiceOrder.setFldServiceOrderID(servicesOrders.fldServiceOrderID);
                        eServiceOrder.setFlddistamount(servicesOrders.flddistamount);
                        eServiceOrder.setFldFee(servicesOrders.fldFee);
                        eServiceOrder.setFldPaymentNumber(servicesOrders.fldPaymentNumber);
                        eServiceOrder.setFulltotalcuc(servicesOrders.fulltotalcuc);
                        // A missing reconciliation amount becomes 0.00, so the entity never holds
                        // null there.
                        eServiceOrder.setFldproviderconciliaAmount(servicesOrders.fldproviderconciliaAmount==null?0.00:servicesOrders.fldproviderconciliaAmount);

                        eServiceOrder.setFldRemittanceDateCreated(servicesOrders.fldRemittanceDateCreated);
                        eServiceOrder.setFldRemittanceDateExecute(servicesOrders.fldRemittanceDateExecute);
                        eServiceOrder.setFldRemittanceExchangeRate(servicesOrders.fldRemittanceExchangeRate);
                        eServiceOrder.setFldRemittanceID(servicesOrders.fldRemittanceID);
                        eServiceOrder.setFldTransactionID(servicesOrders.fldTransactionID);

                        persistenceController.getServiceOrderRepository().create(eServiceOrder);

                        Logger.e(context, "ApplicationController - processBankOperations ",
                                "ServiceOrder. Distribuidor: " + bankZalmerel.remittanceDistributor+ " Payment Number:" +servicesOrders.fldPaymentNumber
                                        + " Amount: " +servicesOrders.fulltotalcuc+ "  ServiceOrderID: "+ servicesOrders.fldServiceOrderID);

                    }

                }
            }

            // Code 200 is reported only after every operation and order in the list has been
            // written.
            result.put("code", 200);
            result.put("message", "Se han recuperado las operaciones bancarias.");
            callback.getSyncResult(true, result);

        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processBankOperations ", "Error: " + e.toString());
            result.put("code", 500);
            result.put("message",e.toString());
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Removes every stored operation returned for userEmail. It deletes the service orders that
     * share the operation's payment number first, so no orders are left without their operation.
     * Operations with a null payment number skip the order lookup.
     */
    private void deleteMyBanZalmerelOperationLocal(String userEmail) {
        List<EBankZalmerel>lis= persistenceController.getBankZalmerelRepository().getBankZalmerelOperations(userEmail);

        for (EBankZalmerel eBankZalmerel:lis){
            if (eBankZalmerel.getFldPaymentNumber()!=null) {
                List<EServiceOrder> servicesOrders = persistenceController.getServiceOrderRepository().getServicesOrders(eBankZalmerel.getFldPaymentNumber());
                for (EServiceOrder serviceOrder : servicesOrders) {
                    persistenceController.getServiceOrderRepository().delete(serviceOrder.getId());
                }
            }
            persistenceController.getBankZalmerelRepository().delete(eBankZalmerel.getId());
        }
    }

    /**
     * Sends a V2 transfer and, on a numeric reply, records it in the local ledger as a debit.
     * Connectivity checks and the 404 replies match the other public methods.
     */
    @Override
    public void transferServiceV2(IApplicationCallback callback, String authorization, BalanceOperationV2 balanceOperation, String userEmail) {
        HashMap<String, Object> result = new HashMap<>();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    transferV2Request(connectivityController, result, callback, authorization, userEmail, balanceOperation);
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
                    transferV2Request(connectivityController, result, callback, authorization, userEmail, balanceOperation);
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
     * The BalanceOperationV2 is posted as JSON built through Gson; a conversion failure sends an
     * empty object.
     */
    private void transferV2Request(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String authorization, String userEmail, BalanceOperationV2 balanceOperation) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers,context,authorization);

        JSONObject parameters= null;
        Gson gson=new Gson();

        try {
            parameters = new JSONObject(gson.toJson(balanceOperation));
            Log.e(DatabaseController.class.getName(),"transferV2Request: " +parameters.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL=context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_TRANSFER_V2);
        connectivityController.makeRequestJsonBody(Request.Method.POST,URL, response ->
                processTransferV2Money(callback, response,userEmail,balanceOperation,result), error-> processRequestError(error,result,callback),context,(parameters != null ? parameters : new JSONObject()), null,headers);

    }

    /**
     * Uses the same numeric success test and session check as processMakeCredit, but the ledger
     * row subtracts the amount and names the recipient. Failures report the AppValidation status
     * or code 500.
     */
    private void processTransferV2Money(IApplicationCallback callback, String response, String userEmail, BalanceOperationV2 balanceOperation,  HashMap<String, Object>result) {
        EDistributor distributor = null;
        try {
            Logger.e(context, "ApplicationController - processTransferV2Money ", response);
            Log.e(DatabaseController.class.getName(),"processTransferV2Money: " +response);

            // a non-numeric response means the transfer failed
            Double.parseDouble(response);

            distributor=persistenceController.getSessionRepository().getSession(userEmail);

            if (distributor==null){
                Logger.e(context, "ApplicationController - processTransferV2Money", "Distribuidor invalido: " + userEmail);
                result.put("code", 500);
                result.put("message", "Distribuidor invalido.");
                callback.getSyncResult(false, result);
                return;
            }

            EBank eBankLast=persistenceController.getBankRepository().getLastBank();

            if (eBankLast != null)
            Logger.e(context, "ApplicationController - processTransferV2Money",
                    "Operacion Banco Local: Distribuidor: " + distributor.getId() + "Record Before, RemittanceId: " + eBankLast.getRemittanceId()
                            + "Initial amount: " + eBankLast.getStartAmount() + " Amount: " + eBankLast.getAmount() + " End Amount: " + eBankLast.getEndAmount());

            // The recipient is looked up by balanceOperation.ID converted to Long. Any exception
            // here, such as a non-numeric ID, leaves the recipient null.
            ERemittancesUser eRemittancesUser=null;
            try {
                 eRemittancesUser=  persistenceController.getRemittanceUserRepository().byPrimaryKey(Long.valueOf(balanceOperation.ID));
            }catch (Exception e){}

            //agregar al banco
            EBank eBank=new EBank();
            eBank.setStartAmount((eBankLast!=null? eBankLast.getEndAmount():0));
            // The amount is stored negated. For example, a last end amount of 100 and an Amount of
            // 40 give start 100, amount -40 and end 60.
            eBank.setAmount(balanceOperation.Amount*-1);
            eBank.setEndAmount(eBank.getStartAmount() + balanceOperation.Amount*-1);
            eBank.setMessage(balanceOperation.Reason);
            eBank.setCreated(new Date());
            // The recipient's name goes into the email field; without a recipient, the fixed text
            // " Indefinido" is used.
            eBank.setEmail((eRemittancesUser!=null?eRemittancesUser.getName():" Indefinido"));
            eBank.setUser(userEmail);
            // Type 0 marks a transfer, as opposed to the credit type 3 in processMakeCredit.
            eBank.setOperationType(0);
            persistenceController.getBankRepository().create(eBank);

            Logger.e(context, "ApplicationController - processTransferV2Money",
                    "Operacion Banco Local Insertar: Distribuidor: " + distributor.getId() + "Record Before, RemittanceId: " + eBank.getRemittanceId()
                            + "Initial amount: " + eBank.getStartAmount() + " Amount: " + eBank.getAmount() + " End Amount: " + eBank.getEndAmount());


            result.put("code", 200);
            result.put("message", "La transferencia fue ejecutada satisfactoriamente.");
            callback.getSyncResult(true, result);
        } catch (NumberFormatException e) {
            Logger.e(context, "ApplicationController - processTransferV2Money", "Error: " + e.toString());

            AppValidation appV=Utils.appValidation(response,context);

            if (appV!=null){
                result.put("code",appV.StatusCode);
                result.put("message",context.getString(R.string.app_upgrade));
            }else {
                result.put("code", 500);
                result.put("message", "Error formato de resultado json.");
            }
            callback.getSyncResult(false, result);

        }
    }

    /**
     * Shared error handler for every request lambda in this class; it always reports false to the
     * callback. When there is no HTTP response, as with a timeout, it gives code 599 and the
     * slow-network text.
     */
    @Override
    public void processRequestError(VolleyError volleyError,HashMap<String, Object>result,IApplicationCallback callback ) {
        try {
            if (volleyError.networkResponse == null) {
                result.put("code", 599);
                result.put("message", Utils.slowNetwork(context));
                Logger.e(context, "ApplicationController - processRequestError", "Error: network is null");
            } else {
                ArrayList<String> error_desc = new ArrayList<>();
                // The response body is decoded with the platform default charset and parsed as
                // JSON; a non-JSON body throws and lands in the catch with code 500.
                JSONObject jsonObjectError = new JSONObject(new String(volleyError.networkResponse.data));
                Logger.e(context, "ApplicationController - processRequestError", "Error: " + new String(volleyError.networkResponse.data));
                // getString throws when "error_description" is absent, which also leads to the
                // code 500 reply.
                String errorDescription = jsonObjectError.getString("error_description");

                // Both branches put the same single resource string in the list; the server's
                // description is only logged and never shown. The message here is a list, while
                // the success and connectivity paths store a plain String, so readers of "message"
                // must handle both.
                if (errorDescription!=null && !errorDescription.isEmpty()){
                    error_desc.add(context.getString(R.string.slow_network_try_03));
                    Logger.e(context, "processRequestError: ",errorDescription);
                }else {
                    error_desc.add(context.getString(R.string.slow_network_try_03));
                }

                result.put("code", 599);
                result.put("message", error_desc);
            }
            callback.getSyncResult(false, result);

        }catch (Exception e){
            result.put("code", 500);
            result.put("message", Utils.slowNetwork(context));
            callback.getSyncResult(false, result);
            Logger.e(context, "ApplicationController - processRequestError", "Error: " + e.toString());
        }
    }
}
