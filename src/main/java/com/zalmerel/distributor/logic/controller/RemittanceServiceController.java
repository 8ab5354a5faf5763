/*
 * Synchronises a distributor's remittances between a remote server and the local repositories, and
 * keeps a local running-balance ledger of assignment debits and release credits. Each public
 * service method checks Wi-Fi, then mobile data, and asks the connectivity controller whether the
 * internet can be reached. Only then does it call a private request method, which adds the token
 * headers and sends a Volley request. The success lambda passes the raw text to a matching process
 * method, which parses it with Gson, writes ERemittance and EBank rows and reports through
 * callback.getSyncResult with a map holding "code" and "message". Transport failures go to
 * processRequestError instead.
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
import com.zalmerel.distributor.logic.impl.IConnectivityController;
import com.zalmerel.distributor.logic.impl.IInternetAvailable;
import com.zalmerel.distributor.logic.impl.IRemittanceService;
import com.zalmerel.distributor.persistence.domain.AppValidation;
import com.zalmerel.distributor.persistence.domain.ConfirmRemittance;
import com.zalmerel.distributor.persistence.domain.ReleaseRemittance;
import com.zalmerel.distributor.persistence.domain.Remittance;
import com.zalmerel.distributor.persistence.domain.RemittancesUser;
import com.zalmerel.distributor.persistence.domain.SelectedRemittance;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.persistence.entities.ERemittancesUser;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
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
 * Results reach the caller only through IApplicationCallback.getSyncResult. Parse failures
 * (JsonSyntaxException) are turned into a code and a message in the result map rather than being
 * thrown to the caller.
 */
public class RemittanceServiceController implements IRemittanceService {
    /**
     * Checks which network is up, probes whether the internet can be reached and sends the HTTP
     * requests. Its results arrive later, through the callbacks and lambdas passed to it.
     */
    private IConnectivityController connectivityController;
    /**
     * Gives access to the remittance, bank, session and remittance-user repositories that the
     * process methods read and write.
     */
    private IPersistenceController persistenceController;
    /**
     * Supplies string resources (server URL, endpoint paths, user messages) and the logging
     * context. Every request URL is URL_SERVER followed by an endpoint resource.
     */
    private Context context;

    /**
     * Only stores the collaborators. No network or storage work happens until a service method is
     * called.
     */
    public RemittanceServiceController(IConnectivityController connectivityController, IPersistenceController persistenceController, Context context) {
        this.connectivityController = connectivityController;
        this.persistenceController = persistenceController;
        this.context = context;
    }

    /**
     * Fetches the remittances already assigned to userId and stores them locally as assigned.
     * Wi-Fi is checked before mobile data. Both branches send the same request and differ only in
     * their no-internet message; with neither network the callback fires at once with code 404 and
     * no request is made.
     */
    @Override
    public void assignedRemittanceService(IApplicationCallback callback, String token, Long userId) {
        // Created before the asynchronous checks so that the connectivity callbacks and
        // processRequestError can fill and deliver this same map. The success path of this flow
        // builds its own map instead.
        HashMap<String, Object> result = new HashMap<>();

        if (connectivityController.isWifiAvailable(context)) {
            // The reachability probe reports back through this callback object, and the request is
            // sent only from onInternetAvailable.
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    assignedRemittanceRequest(connectivityController, result, callback, token, userId);
                }

                @Override
                public void onNotAvailable() {
                    // An unreachable internet reuses 404, the same code as having no network at
                    // all. Callers can tell the cases apart only by the message text.
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else if (connectivityController.isMobileDataAvailable(context)) {
            // Mobile-data branch: same request as the Wi-Fi branch, with the data-specific
            // no-internet message.
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    assignedRemittanceRequest(connectivityController, result, callback, token, userId);
                }

                @Override
                public void onNotAvailable() {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        } else {
            // No network of any kind: reported before this method returns, without any probe or
            // request.
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Sends a GET with an empty JSON body. The headers come from Utils.AddValuesToHeaderMap for
     * the given token. Transport errors go to processRequestError, which reuses the caller's
     * result map.
     */
    private void assignedRemittanceRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, Long userId) {

        // Each request in this class builds a fresh header map, which Utils.AddValuesToHeaderMap
        // fills in place from the token.
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        // userId travels inside the success lambda so the response handler can stamp it on every
        // stored row and ledger entry.
        connectivityController.makeRequestJsonBody(Request.Method.GET, context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_ASSIGNED_REMITTANCE), response -> processAssignedRemittance(callback, response, userId), error -> processRequestError(error, result, callback), context, new JSONObject(), null, headers);
    }

    /**
     * Parses the reply as a JSON array of Remittance, upserts each item as assigned to userId,
     * books an assignment debit for it and then reports the count. Dates are read in the
     * yyyy-MM-dd'T'HH:mm:ss form, with no zone. A reply of three remittances gives the message "Le
     * han asignado 3 remesas." and count 3. An empty array gives "No se le han asignado remesas."
     * with count 0.
     */
    private void processAssignedRemittance(final IApplicationCallback callback, final String response, final Long userId) {
        try {
            // The raw reply is logged before parsing, so it is kept in the log even when parsing
            // fails.
            Logger.e(context, "ApplicationController - processAssignedRemittance ", response);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type listType = new TypeToken<ArrayList<Remittance>>() {
            }.getType();
            final ArrayList<Remittance> remittancesList = gson.fromJson(response, listType);
            Integer countRemittance = 0;
            for (Remittance remittance : remittancesList) {
                insertOrUpdateRemittance(remittance, userId);
                // Type 0 marks an assignment debit. insertOrUpdateBank skips it when an entry for
                // this remittance and type 0 already exists with no later release, so a repeated
                // sync does not debit twice.
                insertOrUpdateBank(remittance.fldRemittanceAmount, remittance.fldRemittanceID, remittance.fldPaymentDate, userId, "Remesa asignada.", 0);
                countRemittance += 1;
            }

            // A new map is used here because the success listener does not receive the map created
            // in assignedRemittanceService.
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("message", countRemittance > 0 ? new StringBuilder().append("Le han asignado ").append(countRemittance).append(" remesas.").toString() : "No se le han asignado remesas.");
            // count comes from the parsed list size, not from countRemittance. The two are equal,
            // because the loop adds one for every item.
            result.put("count", remittancesList.size());
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processAssignedRemittance", "Error: " + response);
            AppValidation appV = Utils.appValidation(response, context);
            HashMap<String, Object> result = new HashMap<>();
            if (appV != null) {
                result.put("code", appV.StatusCode);
                result.put("message", context.getString(R.string.app_upgrade));
            } else {
                result.put("code", 500);
                result.put("message", e.toString());
            }
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Builds a complete ERemittance from the server record and writes it with create or update,
     * depending on whether byPrimaryKey finds the id. An update writes this freshly built object,
     * so stored values for fields set to null here, such as the delivery date, are cleared rather
     * than kept.
     */
    private void insertOrUpdateRemittance(Remittance remittance, Long userId) {
        ERemittance eRemittance = new ERemittance();
        eRemittance.setRecipientName(remittance.fldRecipientName);
        eRemittance.setRecipientAddress(remittance.fldRecipientAddress);
        eRemittance.setRecipientPhone(remittance.fldRecipientPhone);
        eRemittance.setRecipientLocality(remittance.fldLocalityNameSpa);
        eRemittance.setRecipientProvince(remittance.fldProvinceNameSpa);
        eRemittance.setRemittanceID(remittance.fldRemittanceID);
        eRemittance.setAmount(remittance.fldRemittanceAmount);
        // The first and last names are joined by one space. StringBuilder appends a null part as
        // the text "null".
        eRemittance.setClientName(new StringBuilder().append(remittance.fldClientFirstName).append(" ").append(remittance.fldClientLastName).toString());
        eRemittance.setStatus(Utils.ASSIGNED_REMITTANCE);
        eRemittance.setCreated(remittance.RemittanceDateCreated);
        // The server's payment date is stored as the selection date.
        eRemittance.setSelected(remittance.fldPaymentDate);
        eRemittance.setDelivery(null);
        eRemittance.setDistributorId(userId);
        eRemittance.setProviderId(remittance.ProviderId);
        eRemittance.setServiceOrderId(remittance.fldServiceOrderId);
        // The stored row only decides between create and update; none of its values are carried
        // into the new entity.
        ERemittance recordRemittance = persistenceController.getRemittanceRepository().byPrimaryKey(remittance.fldRemittanceID);
        if (recordRemittance == null) {
            persistenceController.getRemittanceRepository().create(eRemittance);
            Logger.e(context, "ApplicationController - insertOrUpdateRemittance", new StringBuilder().append("Insertar remesa: Distribuidor: ").append(userId).append("Estado: ").append(Utils.ASSIGNED_REMITTANCE).append(" RemittanceID: ").append(remittance.fldRemittanceID).append(" PaymentDate: ").append(remittance.fldPaymentDate).toString());
        } else {
            persistenceController.getRemittanceRepository().update(eRemittance);
            Logger.e(context, "ApplicationController - insertOrUpdateRemittance", new StringBuilder().append("Update remesa: Distribuidor: ").append(userId).append("Estado: ").append(Utils.ASSIGNED_REMITTANCE).append(" RemittanceID: ").append(remittance.fldRemittanceID).append(" PaymentDate: ").append(remittance.fldPaymentDate).toString());
        }
    }

    /**
     * Appends one ledger row that moves the running balance by minus the given amount, chained to
     * the newest row returned by getLastBank. Example: the last row ends at 500.0 and the amount
     * is 120.0, so the new row has start 500.0, amount -120.0 and end 380.0. Passing a negative
     * amount, as the release path does, raises the balance instead.
     */
    private void insertOrUpdateBank(Double fldRemittanceAmount, Long fldRemittanceID, Date fldPaymentDate, Long userId, String message, int type) {
        EBank eBankLast = persistenceController.getBankRepository().getLastBank();
        // The distributor supplies its email for the row and its id for the log lines.
        IDistributor eDistributor = persistenceController.getSessionRepository().byPrimaryKey(userId);
        if (eBankLast != null) {
            Logger.e(context, "ApplicationController - insertOrUpdateBank", new StringBuilder().append("Operacion Banco Local: Distribuidor: ").append(eDistributor.getId()).append(" Record Before, RemittanceId: ").append(eBankLast.getRemittanceId()).append(" Initial amount: ").append(eBankLast.getStartAmount()).append(" Amount: ").append(eBankLast.getAmount()).append(" End Amount: ").append(eBankLast.getEndAmount()).toString());
        }
        EBank eBank = new EBank();
        // With no earlier row the balance starts at 0, so a first debit of 120.0 ends at -120.0.
        eBank.setStartAmount(eBankLast == null ? 0D : eBankLast.getEndAmount());
        eBank.setAmount(fldRemittanceAmount * (-1));
        eBank.setEndAmount(eBank.getStartAmount() + eBank.getAmount());
        eBank.setMessage(message);
        // The row is dated at the moment it is written, not with any of the remittance's own
        // dates.
        eBank.setCreated(new Date());
        eBank.setUser(eDistributor.getEmail());
        eBank.setRemittanceId(fldRemittanceID);
        eBank.setEmail("");
        eBank.setOperationType(2);
        eBank.setType(type);
        // An entry is written only when none exists for this remittance and type, or when an entry
        // of the other type was written after it. Otherwise the prepared entry is discarded.
        EBank recordEbank = persistenceController.getBankRepository().getLastBankByRemittance(fldRemittanceID, type);
        EBank otherEbank = persistenceController.getBankRepository().getLastBankByRemittance(fldRemittanceID, 1 - type);
        // 1 - type picks the opposite entry type: 0 pairs with 1, and 1 pairs with 0. Example: a
        // remittance with a type 0 row of id 10 and a type 1 row of id 12 gets a new type 0 row,
        // because the release came after the last debit. With only the type 0 row of id 10,
        // nothing is added. Ids stand for write order in this comparison.
        if (recordEbank == null || (otherEbank != null && otherEbank.getId() > recordEbank.getId())) {
            persistenceController.getBankRepository().create(eBank);
            Logger.e(context, "ApplicationController - insertOrUpdateBank", new StringBuilder().append("Operacion Banco Local Insertar: Distribuidor: ").append(eDistributor.getId()).append("Record Before, RemittanceId: ").append(eBank.getRemittanceId()).append("Initial amount: ").append(eBank.getStartAmount()).append(" Amount: ").append(eBank.getAmount()).append(" End Amount: ").append(eBank.getEndAmount()).toString());
        }
    }

    /**
     * Same connectivity flow as assignedRemittanceService, but the reply is handed back to the
     * caller as raw text instead of being stored.
     */
    @Override
    public void assignedRemittanceZalmerelService(IApplicationCallback callback, String token, Long userId) {
        HashMap<String, Object> result = new HashMap<>();

        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    assignedRemittanceZalmerelRequest(connectivityController, result, callback, token, userId);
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
                    assignedRemittanceZalmerelRequest(connectivityController, result, callback, token, userId);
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
     * Calls the same endpoint as assignedRemittanceRequest; only the response handler differs.
     */
    private void assignedRemittanceZalmerelRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, Long userId) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        connectivityController.makeRequestJsonBody(Request.Method.GET, context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_ASSIGNED_REMITTANCE), response -> processAssignedRemittanceZalmerel(callback, response, userId), error -> processRequestError(error, result, callback), context, new JSONObject(), null, headers);
    }

    /**
     * Parses the reply only to check that it is a remittance array and to log its size. Nothing is
     * written locally and no ledger row is added. The caller receives the unparsed text under
     * "body" and has to parse it itself to use the items.
     */
    private void processAssignedRemittanceZalmerel(IApplicationCallback callback, String response, Long userId) {
        try {
            Logger.e(context, "ApplicationController - processAssignedRemittanceZalmerel ", response);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type listType = new TypeToken<ArrayList<Remittance>>() {
            }.getType();
            final ArrayList<Remittance> remittancesList = gson.fromJson(response, listType);
            Logger.e(context, "ApplicationController - processAssignedRemittanceZalmerel", new StringBuilder().append("Remittance ZALMEREL: ").append(userId).append(" Distribudor: ").append(userId).append(" Size: ").append(remittancesList.size()).toString());

            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("message", "Remesas asignadas ZALMEREL.");
            result.put("body", response);
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Log.e(DatabaseController.class.getName(), new StringBuilder().append("processAssignedRemittance - ").append(e.toString()).toString());
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Fetches the remittances not yet assigned to anyone and replaces the local unassigned set
     * with them. No user id is involved, because these rows are stored without a distributor.
     */
    @Override
    public void remittancesUnassignedService(IApplicationCallback callback, String token) {
        HashMap<String, Object> result = new HashMap<>();

        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesUnassignedRequest(connectivityController, result, callback, token);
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
                    remittancesUnassignedRequest(connectivityController, result, callback, token);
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

    private void remittancesUnassignedRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        String url = new StringBuilder().append(context.getString(R.string.URL_SERVER)).append(context.getString(R.string.URL_REMITTANCES_UNASSIGNED)).toString();
        // Both listeners receive this flow's result map, so the success handler and the error
        // handler fill the same object the connectivity callbacks would have used.
        connectivityController.makeRequestJsonBody(Request.Method.GET, url, response -> processRemittancesUnassigned(callback, response, result), error -> processRequestError(error, result, callback), context, new JSONObject(), null, headers);
    }

    /**
     * Replaces the stored unassigned remittances with the server's list and reports how many
     * arrived. Parsing comes before any deletion, so a reply that cannot be parsed leaves the
     * previous local list untouched.
     */
    private void processRemittancesUnassigned(IApplicationCallback callback, String response, HashMap<String, Object> result) {
        try {
            Logger.e(context, "ApplicationController - processRemittancesUnassigned ", response);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type listType = new TypeToken<ArrayList<Remittance>>() {
            }.getType();
            final ArrayList<Remittance> remittancesList = gson.fromJson(response, listType);
            // Gson returns null rather than throwing for an empty body. That case is turned into
            // the same exception so it reaches the app-validation and error handling below before
            // anything is deleted.
            if (remittancesList == null) {
                throw new JsonSyntaxException("Empty remittances response");
            }

            //Limpiando todo lo anterior
            List<ERemittance> eRemittanceList = persistenceController.getRemittanceRepository().getRemittancesUnassigned();
            // Deleting by id before inserting means a remittance the server no longer lists
            // disappears locally instead of lingering from an earlier sync.
            for (ERemittance eRemittance : eRemittanceList) {
                persistenceController.getRemittanceRepository().delete(eRemittance.getRemittanceID());
            }

            for (Remittance remittance : remittancesList) {
                // If getRemittance still finds a row with this id after the deletion, that row is
                // overwritten with the unassigned data rather than duplicated.
                insertOrUpdateUnassignedRemittance(remittance);
                Logger.e(context, "ApplicationController - processRemittancesUnassigned", new StringBuilder().append("Insertar Remesa disponible: RemittanceId").append(remittance.fldRemittanceID).toString());
            }
            // Example: four items give "Hay 4 disponibles." with count 4, and an empty array gives
            // "No hay remesas disponibles." with count 0.
            String message = remittancesList.size() > 0 ? new StringBuilder().append("Hay ").append(remittancesList.size()).append(" disponibles.").toString() : "No hay remesas disponibles.";
            Logger.e(context, "ApplicationController - processRemittancesUnassigned", message);
            result.put("code", 200);
            result.put("message", message);
            result.put("count", remittancesList.size());
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processRemittancesUnassigned", new StringBuilder().append("Error: ").append(e.toString()).toString());
            AppValidation appV = Utils.appValidation(response, context);
            if (appV != null) {
                result.put("code", appV.StatusCode);
                result.put("message", context.getString(R.string.app_upgrade));
            } else {
                result.put("code", 500);
                result.put("message", e.toString());
            }
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Writes one server record as unassigned. The distributor and both the selection and delivery
     * dates are cleared, and getRemittance decides between create and update.
     */
    private void insertOrUpdateUnassignedRemittance(Remittance remittance) {
        ERemittance eRemittance = new ERemittance();
        eRemittance.setRecipientName(remittance.fldRecipientName);
        eRemittance.setRecipientAddress(remittance.fldRecipientAddress);
        eRemittance.setRecipientPhone(remittance.fldRecipientPhone);
        eRemittance.setRecipientLocality(remittance.fldLocalityNameSpa);
        eRemittance.setRecipientProvince(remittance.fldProvinceNameSpa);
        eRemittance.setRemittanceID(remittance.fldRemittanceID);
        eRemittance.setAmount(remittance.fldRemittanceAmount);
        // Plain string concatenation, so a missing name part also shows as "null".
        eRemittance.setClientName(remittance.fldClientFirstName + " " + remittance.fldClientLastName);
        eRemittance.setStatus(Utils.UNASSIGNED_REMITTANCE);
        eRemittance.setCreated(remittance.RemittanceDateCreated);
        eRemittance.setSelected(null);
        eRemittance.setDelivery(null);
        eRemittance.setProviderId(remittance.ProviderId);
        eRemittance.setServiceOrderId(remittance.fldServiceOrderId);
        eRemittance.setDistributor(null);

        ERemittance recordRemittance = persistenceController.getRemittanceRepository().getRemittance(remittance.fldRemittanceID);
        if (recordRemittance == null) {
            persistenceController.getRemittanceRepository().create(eRemittance);
        } else {
            persistenceController.getRemittanceRepository().update(eRemittance);
        }
    }

    /**
     * Downloads the remittances confirmed between dateFrom and dateTo and stores them as confirmed
     * for userId. The date strings are sent unchanged.
     */
    @Override
    public void remittancesConfirmedByRangeService(IApplicationCallback callback, String token, String dateFrom, String dateTo, Long userId) {
        HashMap<String, Object> result = new HashMap<>();

        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesConfirmedByRangeRequest(connectivityController, result, callback, token, dateFrom, dateTo, userId);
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
                    remittancesConfirmedByRangeRequest(connectivityController, result, callback, token, dateFrom, dateTo, userId);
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

    private void remittancesConfirmedByRangeRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, String dateFrom, String dateTo, Long userId) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        // The range goes as form-encoded POST fields named DateFrom and DateTo, not as a JSON
        // body.
        HashMap<String, Object> body = new HashMap<>();
        body.put("DateFrom", dateFrom);
        body.put("DateTo", dateTo);

        String url = new StringBuilder().append(context.getString(R.string.URL_SERVER)).append(context.getString(R.string.URL_REMITTANCES_CONFIRMED_BY_RANGE_V1)).toString();
        connectivityController.makeRequestFormUrlEncoded(Request.Method.POST, url, response -> processRemittancesByRange(callback, response, result, userId), error -> processRequestError(error, result, callback), context, body, null, headers);
    }

    /**
     * Upserts each returned remittance as confirmed for userId, fills missing dates with the
     * current time and reports the number stored. If userId has no session row, the list is parsed
     * but nothing is stored. The result is then still a success, with count 0 and the
     * no-remittances message.
     */
    private void processRemittancesByRange(IApplicationCallback callback, String response, HashMap<String, Object> result, Long userId) {
        Integer countRemittances = 0;
        try {
            Logger.e(context, "ApplicationController - processRemittancesByRange ", response);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type listType = new TypeToken<ArrayList<Remittance>>() {
            }.getType();
            final ArrayList<Remittance> remittancesList = gson.fromJson(response, listType);

            // The distributor record serves only as a guard; none of its fields are used.
            EDistributor eDistributor = persistenceController.getSessionRepository().byPrimaryKey(userId);
            if (eDistributor != null) {
                for (Remittance remittance : remittancesList) {
                    ERemittance eRemittance = new ERemittance();
                    eRemittance.setRecipientName(remittance.fldRecipientName);
                    eRemittance.setRecipientAddress(remittance.fldRecipientAddress);
                    eRemittance.setRecipientPhone(remittance.fldRecipientPhone);
                    eRemittance.setRecipientLocality(remittance.fldLocalityNameSpa);
                    eRemittance.setRecipientProvince(remittance.fldProvinceNameSpa);
                    eRemittance.setRemittanceID(remittance.fldRemittanceID);
                    eRemittance.setAmount(remittance.fldRemittanceAmount);
                    eRemittance.setClientName(remittance.fldClientFirstName + " " + remittance.fldClientLastName);
                    eRemittance.setStatus(Utils.CONFIRMED_REMITTANCE);
                    // Missing server dates become the current time, so the created, selection and
                    // delivery dates are never null and the toString calls in the log lines below
                    // always have a value.
                    eRemittance.setCreated(remittance.RemittanceDateCreated == null ? new Date() : remittance.RemittanceDateCreated);
                    eRemittance.setSelected(remittance.fldPaymentDate == null ? new Date() : remittance.fldPaymentDate);
                    eRemittance.setDelivery(remittance.stateChangeDate == null ? new Date() : remittance.stateChangeDate);
                    eRemittance.setDistributorId(userId);
                    eRemittance.setProviderId(remittance.ProviderId);
                    eRemittance.setServiceOrderId(remittance.fldServiceOrderId);

                    // Whatever row getRemittance returns for this id is replaced by the confirmed
                    // version built above.
                    ERemittance eRemittanceTmp = persistenceController.getRemittanceRepository().getRemittance(remittance.fldRemittanceID);
                    if (eRemittanceTmp == null) {
                        persistenceController.getRemittanceRepository().create(eRemittance);
                        Logger.e(context, "ApplicationController - processRemittancesByRange", new StringBuilder().append("Recuperando remesas confirmadas [Insert]: RemittanceId").append(remittance.fldRemittanceID).append(" Selection Date: ").append(eRemittance.getSelected().toString()).append(" Delivery Date: ").append(eRemittance.getDelivery().toString()).toString());
                    } else {
                        persistenceController.getRemittanceRepository().update(eRemittance);
                        Logger.e(context, "ApplicationController - processRemittancesByRange", new StringBuilder().append("Recuperando remesas confirmadas [Update]: RemittanceId").append(remittance.fldRemittanceID).append(" Selection Date: ").append(eRemittance.getSelected().toString()).append(" Delivery Date: ").append(eRemittance.getDelivery().toString()).toString());
                    }
                    countRemittances += 1;
                }
            }
            // Example: two stored rows give "Se recuperaron 2 remesas" with count 2.
            String message = countRemittances > 0 ? new StringBuilder().append("Se recuperaron ").append(countRemittances).append(" remesas").toString() : "No se recuperaron remesas para rango de fechas.";
            Logger.e(context, "ApplicationController - processRemittancesByRange", message);
            result.put("code", 200);
            result.put("message", message);
            result.put("count", countRemittances);
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processRemittancesByRange", new StringBuilder().append("Error: ").append(e.toString()).toString());
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Asks the server to assign the chosen remittance ids to userId. The ids it accepts are then
     * marked assigned locally and given an assignment debit each.
     */
    @Override
    public void remittancesSelectedService(IApplicationCallback callback, String token, final Long userId, final List<String> selectedRemittances) {
        HashMap<String, Object> result = new HashMap<>();

        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesSelectedRequest(connectivityController, result, callback, token, userId, selectedRemittances);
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
                    remittancesSelectedRequest(connectivityController, result, callback, token, userId, selectedRemittances);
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

    private void remittancesSelectedRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, Long userId, List<String> selectedRemittances) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        // Ids are sent as a JSON array of strings in list order; an empty list sends [].
        JSONArray jsonArray = new JSONArray();
        for (String remittanceID : selectedRemittances) {
            jsonArray.put(remittanceID);
        }
        Log.e(DatabaseController.class.getName(), new StringBuilder().append("remittancesSelectedRequest : ").append(jsonArray.toString()).toString());

        String url = new StringBuilder().append(context.getString(R.string.URL_SERVER)).append(context.getString(R.string.URL_REMITTANCES_SELECTED)).toString();
        // The array-body request variant is used because the body is a bare JSON array, not an
        // object.
        connectivityController.makeRequestJsonArrayBody(Request.Method.POST, url, response -> processRemittancesSelected(callback, response, result, userId), error -> processRequestError(error, result, callback), context, jsonArray, null, headers);
    }

    /**
     * Each reply entry is matched to an existing local row by id, normally from an earlier
     * unassigned sync. Entries with no local row are skipped.
     */
    private void processRemittancesSelected(IApplicationCallback callback, String response, HashMap<String, Object> result, Long userId) {
        try {
            Logger.e(context, "ApplicationController - processRemittancesSelected ", response);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type listType = new TypeToken<ArrayList<SelectedRemittance>>() {
            }.getType();
            // Each reply item carries an id, a status and a payment date. The payment date becomes
            // the selection date stored below.
            final ArrayList<SelectedRemittance> selectedRemittanceList = gson.fromJson(response, listType);

            Integer countRemittance = 0;
            for (SelectedRemittance selectedRemittance : selectedRemittanceList) {
                ERemittance eRemittance = persistenceController.getRemittanceRepository().getRemittance(selectedRemittance.fldRemittanceID);
                // Status is compared without regard to case, so "OK", "Ok" and "ok" all count. Any
                // other status, or an id with no local row, leaves that remittance unchanged and
                // uncounted.
                if (eRemittance != null && selectedRemittance.status.toLowerCase().equals("ok")) {
                    eRemittance.setStatus(Utils.ASSIGNED_REMITTANCE);
                    eRemittance.setDistributorId(userId);
                    eRemittance.setSelected(selectedRemittance.fldPaymentDate);
                    eRemittance.setDelivery(null);
                    persistenceController.getRemittanceRepository().update(eRemittance);
                    countRemittance += 1;

                    // This runs after the update, so the ledger reads the amount and id from the
                    // stored record. It is skipped if an assignment debit already exists for this
                    // remittance with no later release.
                    insertOrUpdateBank(eRemittance.getAmount(), eRemittance.getRemittanceID(), eRemittance.getSelected(),userId,"Remesa asignada.",0);
                }
            }
            // Example: five ids sent and three accepted give "Se pudieron seleccionar 3 remesas."
            // with count 3. The call is reported as a success even when none are accepted.
            String message = countRemittance > 0 ? new StringBuilder().append("Se pudieron seleccionar ").append(countRemittance).append(" remesas.").toString() : "No se pudo seleccionar ninguna remesa.";
            Logger.e(context, "ApplicationController - processRemittancesSelected", message);
            result.put("code", 200);
            result.put("message", message);
            result.put("count", countRemittance);
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processRemittancesSelected", new StringBuilder().append("Error: ").append(e.toString()).toString());
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Asks the server to release the listed remittance ids. adminMail identifies the local session
     * whose id is put on the resulting ledger credits.
     */
    @Override
    public void remittancesReleaseService(IApplicationCallback callback, String token, String adminMail, List<String> releaseRemittances) {
        HashMap<String, Object> result = new HashMap<>();

        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesReleaseRequest(connectivityController, result, callback, token, adminMail, releaseRemittances);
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
                    remittancesReleaseRequest(connectivityController, result, callback, token, adminMail, releaseRemittances);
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

    private void remittancesReleaseRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, String adminMail, List<String> releaseRemittances) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        // Same bare JSON array of id strings as the selection request.
        JSONArray jsonArray = new JSONArray();
        for (String remittanceID : releaseRemittances) {
            jsonArray.put(remittanceID);
        }

        String url = new StringBuilder().append(context.getString(R.string.URL_SERVER)).append(context.getString(R.string.URL_REMITTANCES_RELEASE)).toString();
        connectivityController.makeRequestJsonArrayBody(Request.Method.POST, url, response -> processRemittancesRelease(callback, response, result, adminMail), error -> processRequestError(error, result, callback), context, jsonArray, null, headers);
    }

    /**
     * Matches each released order to a local row, returns it to the unassigned pool and books a
     * credit that reverses the assignment debit. The session for adminMail is looked up once,
     * before the loop, and its id is used for every ledger row.
     */
    private void processRemittancesRelease(IApplicationCallback callback, String response, HashMap<String, Object> result, String adminMail) {
        try {
            Logger.e(context, "ApplicationController - processRemittancesRelease ", response);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type listType = new TypeToken<ArrayList<ReleaseRemittance>>() {
            }.getType();
            final ArrayList<ReleaseRemittance> releaseRemittancesList = gson.fromJson(response, listType);

            EDistributor eRemittanceDistributor = persistenceController.getSessionRepository().getSession(adminMail);

            Integer countReleased = 0;
            for (ReleaseRemittance releaseRemittance : releaseRemittancesList) {
                // The local id is the service order id with its prefix removed, whatever its
                // letter case: "C2C123" becomes "c2c123", then "123", then 123.
                Long remittanceId = Long.valueOf(releaseRemittance.serviceOrderId.toLowerCase().replace("c2c", ""));
                ERemittance eRemittance = persistenceController.getRemittanceRepository().getRemittance(remittanceId);
                if (eRemittance != null) {
                    // Distributor and both dates are cleared, the same way
                    // insertOrUpdateUnassignedRemittance stores unassigned rows.
                    eRemittance.setStatus(Utils.UNASSIGNED_REMITTANCE);
                    eRemittance.setDistributorId(null);
                    eRemittance.setSelected(null);
                    eRemittance.setDelivery(null);
                    persistenceController.getRemittanceRepository().update(eRemittance);
                    countReleased += 1;

                    // The amount is negated here and again inside insertOrUpdateBank, so a 120.0
                    // remittance adds 120.0 to the balance. Type 1 marks this as the release entry
                    // that allows a later reassignment to be debited again.
                    insertOrUpdateBank(eRemittance.getAmount() * (-1), eRemittance.getRemittanceID(), eRemittance.getSelected(),eRemittanceDistributor.getId(),"Remesa Liberada",1);
                }
            }
            // Example: two matched orders give "Se pudieron librar 2 remesas." with count 2.
            String message = countReleased > 0 ? new StringBuilder().append("Se pudieron librar ").append(countReleased).append(" remesas.").toString() : "No se pudieron liberar ninguna remesa.";
            Logger.e(context, "ApplicationController - processRemittancesRelease", message);
            result.put("code", 200);
            result.put("message", message);
            result.put("count", countReleased);
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processRemittancesRelease", new StringBuilder().append("Error: ").append(e.toString()).toString());
            result.put("code", 500);
            result.put("message", e.toString());
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Sends one delivery confirmation to the server. When the server accepts it, that remittance
     * is marked confirmed locally, with the current time as its delivery date.
     */
    @Override
    public void remittanceConfirmedService(IApplicationCallback callback, String token, Long userId, ConfirmRemittance confirmRemittance) {
        HashMap<String, Object> result = new HashMap<>();

        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    remittancesConfirmedRequest(connectivityController, result, callback, token, userId, confirmRemittance);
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
                    remittancesConfirmedRequest(connectivityController, result, callback, token, userId, confirmRemittance);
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

    private void remittancesConfirmedRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, Long userId, ConfirmRemittance confirmRemittance) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        Gson gson = new Gson();

        // Gson serialises the ConfirmRemittance and the text is parsed again into a JSONObject for
        // the request API. If that parse fails, body stays null and an empty object is sent below.
        JSONObject body = null;
        try {
            body = new JSONObject(gson.toJson(confirmRemittance));
            Log.e(DatabaseController.class.getName(), new StringBuilder().append("remittancesConfirmedRequest: ").append(body.toString()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = new StringBuilder().append(context.getString(R.string.URL_SERVER)).append(context.getString(R.string.URL_REMITTANCES_CONFIRMED)).toString();
        // The local id comes from ServiceOrderId with only the upper-case prefix removed: "C2C77"
        // gives 77. It is computed inside the success lambda, so only when a response arrives.
        connectivityController.makeRequestJsonBody(Request.Method.POST, url, response -> processRemittancesConfirmed(callback, response, result, userId, Long.valueOf(confirmRemittance.ServiceOrderId.replace("C2C", ""))), error -> processRequestError(error, result, callback), context, body != null ? body : new JSONObject(), null, headers);
    }

    /**
     * The server can accept a confirmation in two ways: a ConfirmRemittance object, or just the
     * confirmed id as a JSON string. Both paths mark the local row of this distributor, where
     * there is one.
     */
    private void processRemittancesConfirmed(IApplicationCallback callback, String response, HashMap<String, Object> result, Long userId, Long remittanceId) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ConfirmRemittance>() {
        }.getType();
        try {
            Logger.e(context, "ApplicationController - processRemittancesConfirmed ", response);

            // The parsed object is thrown away; parsing only decides which acceptance form the
            // reply has. Any JSON object, whatever its fields, counts as acceptance.
            gson.fromJson(response, listType);
            // The lookup is limited to userId, so a remittance held locally by another distributor
            // is not touched. The reply is still reported as confirmed.
            ERemittance eRemittance = persistenceController.getRemittanceRepository().getRemittance(remittanceId, userId);
            if (eRemittance != null) {
                eRemittance.setStatus(Utils.CONFIRMED_REMITTANCE);
                eRemittance.setDelivery(new Date());
                persistenceController.getRemittanceRepository().update(eRemittance);
                Logger.e(context, "ApplicationController - processRemittancesConfirmed", new StringBuilder().append("Confirmando Remesa. Distribuidor: ").append(userId).append(" RemittanceId: ").append(eRemittance.getRemittanceID()).append(" Delivery date: ").append(eRemittance.getDelivery().toString()).toString());
            }
            result.put("code", 200);
            result.put("message", "La remesa ha sido confirmada.");
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            // The second form of acceptance is the id inside quotes: the text "\"55\"" becomes 55
            // and is compared with remittanceId. A body that is neither JSON nor a number is
            // treated as a rejection.
            if (remittanceId.equals(parseConfirmedId(response))) {
                ERemittance eRemittance = persistenceController.getRemittanceRepository().getRemittance(remittanceId, userId);
                if (eRemittance != null) {
                    eRemittance.setStatus(Utils.CONFIRMED_REMITTANCE);
                    eRemittance.setDelivery(new Date());
                    persistenceController.getRemittanceRepository().update(eRemittance);
                    Logger.e(context, "ApplicationController - processRemittancesConfirmed", new StringBuilder().append("Confirmando Remesa. Distribuidor: ").append(userId).append(" RemittanceId: ").append(eRemittance.getRemittanceID()).append(" Delivery date: ").append(eRemittance.getDelivery().toString()).toString());
                }
                result.put("code", 200);
                result.put("message", "La remesa ha sido confirmada.");
                callback.getSyncResult(true, result);
            } else {
                Logger.e(context, "ApplicationController - processRemittancesConfirmed", new StringBuilder().append("Remesa no confirma. Distribuidor: ").append(userId).append(" Body").append(response).toString());
                // A rejection uses code 303 but still passes true to the callback. Callers must
                // read the code to tell it apart from a success.
                result.put("code", 303);
                result.put("message", "La remesa no pudo ser confirmada.");
                callback.getSyncResult(true, result);
            }
        }
    }

    /**
     * Removes every double quote and parses what remains as a Long: "\"55\"" gives 55, "55" gives
     * 55, and text such as "error" gives null. A null result never equals remittanceId, so that
     * case leads to the rejection branch.
     */
    static Long parseConfirmedId(String response) {
        try {
            return Long.valueOf(response.replace("\"", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Downloads the list of remittance providers and replaces the local copy with it.
     */
    @Override
    public void getRemittancesUserService(IApplicationCallback callback, String token) {
        HashMap<String, Object> result = new HashMap<>();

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
        } else if (connectivityController.isMobileDataAvailable(context)) {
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

    private void remittancesUserRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        connectivityController.makeRequestJsonBody(Request.Method.GET, context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_REMITTANCE_USERS), response -> processRemittancesUser(callback, response, result), error -> processRequestError(error, result, callback), context, new JSONObject(), null, headers);
    }

    /**
     * Parses the provider list, clears the local remittance-user table and writes one row per
     * provider with its id and name. Clearing happens only after a successful parse, so a reply
     * that cannot be parsed keeps the previous list.
     */
    private void processRemittancesUser(IApplicationCallback callback, String response, HashMap<String, Object> result) {
        try {
            Logger.e(context, "ApplicationController - processRemittancesUser ", response);

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<RemittancesUser>>() {
            }.getType();
            List<RemittancesUser> remittancesUserList = gson.fromJson(response, type);
            // Without this guard, a null result from an empty body would reach deleteAll and then
            // fail in the loop, leaving the table empty.
            if (remittancesUserList == null) {
                throw new JsonSyntaxException("Empty remittance users response");
            }

            persistenceController.getRemittanceUserRepository().deleteAll();

            for (RemittancesUser remittancesUser : remittancesUserList) {
                ERemittancesUser eRemittancesUser = new ERemittancesUser();
                eRemittancesUser.setId(remittancesUser.fldProviderID);
                eRemittancesUser.setName(remittancesUser.fldProviderName);
                persistenceController.getRemittanceUserRepository().create(eRemittancesUser);

                Logger.e(context, "ApplicationController - processRemittancesUser ", new StringBuilder().append("Remesadores: Distribuidor: ").append(remittancesUser.fldProviderID).toString());
            }
            result.put("code", 200);
            result.put("message", "Listado de remesadores sincronizado.");
            callback.getSyncResult(true, result);
        } catch (JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - processRemittancesUser ", new StringBuilder().append("Error: ").append(e.toString()).toString());

            AppValidation appV = Utils.appValidation(response, context);
            if (appV != null) {
                result.put("code", appV.StatusCode);
                result.put("message", context.getString(R.string.app_upgrade));
            } else {
                // Unlike the other handlers, the fallback message here is a fixed text instead of
                // the exception text.
                result.put("code", 500);
                result.put("message", "Error al sincronizar el listado de remesadores.");
            }
            callback.getSyncResult(false, result);
        }
    }

    /**
     * Turns a Volley failure into a failed sync result in the map passed in, which is normally the
     * one created by the service method, and overwrites any "code" and "message" already there. It
     * is public because IRemittanceService declares it.
     */
    @Override
    public void processRequestError(VolleyError error, HashMap<String, Object> _result, IApplicationCallback callback) {
        try {
            // Volley leaves networkResponse null when no HTTP response was received, as with a
            // timeout or a lost connection. That case is reported as code 599 with the
            // slow-network text.
            if (error.networkResponse == null) {
                _result.put("code", 599);
                _result.put("message", Utils.slowNetwork(context));
                Logger.e(context, "ApplicationController - processRequestError", "Error: network is null");
            } else {
                ArrayList<String> _errorMessages = new ArrayList<>();
                // The error body is read as a JSON object with an "error_description" key. A body
                // that is not JSON, or a missing key, makes org.json throw JSONException, which
                // the catch below reports as code 500.
                JSONObject jsonObjectError = new JSONObject(new String(error.networkResponse.data));
                Logger.e(context, "ApplicationController - processRequestError", new StringBuilder().append("Error: ").append(new String(error.networkResponse.data)).toString());
                String message = jsonObjectError.getString("error_description");
                // In both branches the list holds only the slow_network_try_03 text; the server's
                // description is logged but not put into the result.
                if (message == null || message.isEmpty()) {
                    _errorMessages.add(context.getString(R.string.slow_network_try_03));
                } else {
                    _errorMessages.add(context.getString(R.string.slow_network_try_03));
                    Logger.e(context, "processRequestError: ", message);
                }
                _result.put("code", 599);
                // In this branch "message" is a list of strings, while every other path stores a
                // single string, so code reading the map must accept both types.
                _result.put("message", _errorMessages);
            }
            callback.getSyncResult(false, _result);
        } catch (Exception e) {
            _result.put("code", 500);
            _result.put("message", Utils.slowNetwork(context));
            callback.getSyncResult(false, _result);
            Logger.e(context, "ApplicationController - processRequestError", new StringBuilder().append("Error: ").append(e.toString()).toString());
        }
    }
}
