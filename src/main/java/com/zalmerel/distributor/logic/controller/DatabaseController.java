/*
 * Links the distributor app's server API to a local SQLite store opened through greenDAO, and
 * answers local queries over that store. Most network work is a three-step chain: a service method
 * picks Wi-Fi or mobile data and checks internet reachability, a request method builds URL,
 * headers and body and sends them through the connectivity controller, and a process method parses
 * the reply with Gson, writes entities and calls IApplicationCallback.getSyncResult with a success
 * flag and a map holding "code" and "message". Transport failures go to processRequestError. Query
 * methods merge orders stored under the local session id and under that session's server
 * distributor id.
 */
package com.zalmerel.distributor.logic.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;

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
import com.zalmerel.distributor.persistence.domain.Addresses;
import com.zalmerel.distributor.persistence.domain.AppValidation;
import com.zalmerel.distributor.persistence.domain.Balance;
import com.zalmerel.distributor.persistence.domain.BalanceOperation;
import com.zalmerel.distributor.persistence.domain.BalanceOperationV2;
import com.zalmerel.distributor.persistence.domain.BankParameter;
import com.zalmerel.distributor.persistence.domain.BankZalmerel;
import com.zalmerel.distributor.persistence.domain.ConfirmOrder;
import com.zalmerel.distributor.persistence.domain.ConfirmOrderResponse;
import com.zalmerel.distributor.persistence.domain.ConfirmRemittance;
import com.zalmerel.distributor.persistence.domain.DDispatchGroup;
import com.zalmerel.distributor.persistence.domain.DDispatchItem;
import com.zalmerel.distributor.persistence.domain.DOrderIds;
import com.zalmerel.distributor.persistence.domain.DResultSummary;
import com.zalmerel.distributor.persistence.domain.DateRange;
import com.zalmerel.distributor.persistence.domain.GeoConfirm;
import com.zalmerel.distributor.persistence.domain.Login;
import com.zalmerel.distributor.persistence.domain.Observation;
import com.zalmerel.distributor.persistence.domain.Order;
import com.zalmerel.distributor.persistence.domain.PhotoConfirm;
import com.zalmerel.distributor.persistence.domain.ReleaseRemittance;
import com.zalmerel.distributor.persistence.domain.Remittance;
import com.zalmerel.distributor.persistence.domain.RemittancesUser;
import com.zalmerel.distributor.persistence.domain.SelectedRemittance;
import com.zalmerel.distributor.persistence.domain.SendBodyDTO;
import com.zalmerel.distributor.persistence.domain.ServicesOrders;
import com.zalmerel.distributor.persistence.entities.DaoMaster;
import com.zalmerel.distributor.persistence.entities.DaoSession;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrderDao;
import com.zalmerel.distributor.persistence.entities.EAnnotationRemittance;
import com.zalmerel.distributor.persistence.entities.EAnnotationRemittanceDao;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.entities.EBankDao;
import com.zalmerel.distributor.persistence.entities.EBankZalmerel;
import com.zalmerel.distributor.persistence.entities.EBankZalmerelDao;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.entities.EDistributorDao;
import com.zalmerel.distributor.persistence.entities.EExpenseReport;
import com.zalmerel.distributor.persistence.entities.EExpenseReportDao;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.entities.EOrderDao;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.persistence.entities.ERemittanceDao;
import com.zalmerel.distributor.persistence.entities.ERemittancesUser;
import com.zalmerel.distributor.persistence.entities.ERemittancesUserDao;
import com.zalmerel.distributor.persistence.entities.EServiceOrder;
import com.zalmerel.distributor.persistence.entities.EServiceOrderDao;
import com.zalmerel.distributor.persistence.entities.ETransfer;
import com.zalmerel.distributor.persistence.entities.ETransferDao;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;
import com.zalmerel.distributor.security.log.Logger;
import com.zalmerel.distributor.view.activity.order.DDispatchGroupSorter;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseController implements IDatabaseController {

    /**
     * Source of the connectivity controller that every service method asks for reachability and
     * uses to send requests; only the Context constructor sets it.
     */
    IControllerManager manager;

    /**
     * Used for string resources, the certificate asset, preferences and the logger, so nearly
     * every method below reads it.
     */
    Context context;
    /**
     * The writable database, the master built over it and the single DAO session that every read
     * and write goes through; a constructor sets all three together.
     */
    private SQLiteDatabase database;
    DaoMaster daoMaster;
    DaoSession daoSession;

    private static final int MAX_SEARCH_RESULT = 100;
    private static final String TEMP_FOLDER = "temp";
    private static final int BUFFER_SIZE = 2048;



    /**
     * Gets the manager for this context before opening the database, so both are ready before any
     * service or query method runs.
     */
    public DatabaseController(Context context) {
        this.context = context;
        // ControllerManager.Instance returns the manager for this context; each service method
        // asks it for the connectivity controller on every call.
        this.manager = ControllerManager.Instance(context);
        initORM();
    }

    /**
     * Opens a database through greenDAO's development helper with no context, name or factory, and
     * leaves context and manager null; the methods below that read either field need the other
     * constructor.
     */
    public DatabaseController() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(null,null,null);
        this.database = helper.getWritableDatabase();
        this.daoMaster = new DaoMaster(database);
        this.daoSession = daoMaster.newSession();
        Log.e("ApplicationController", database.getPath());
    }

    /**
     * Opens the database file named distributor-db through the app's migration helper and starts
     * the one DAO session that all methods share; the resulting path is logged at error level.
     */
    private void initORM(){
        DbOpenHelper helper = new DbOpenHelper(this.context,"distributor-db");
        this.database = helper.getWritableDatabase();
        this.daoMaster = new DaoMaster(database);
        this.daoSession = daoMaster.newSession();
        Log.e("ApplicationController", database.getPath());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    @Override
    public DaoSession getDaoSession() {
        return this.daoSession;
    }


    /**
     * Copies the live database file into the app's external Downloads directory under the same
     * name. If the database file does not exist, or the copy throws, only a log line is written
     * and nothing is returned to a caller.
     */
    private void extractDB(){
        File db = context.getDatabasePath("distributor-db");
        if (db.exists()) {
            Log.e(DatabaseController.class.getName(),db.getAbsolutePath());
            File extraction = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"distributor-db");
            try {
                copyFile(db,extraction);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(DatabaseController.class.getName(), "Error al copiar la bd");
            }
        }else{
            Log.e(DatabaseController.class.getName(), "No exists");
        }

    }

    /**
     * Copies the whole input file into output through file channels, starting at position 0 and
     * asking for inputChannel.size() bytes. Parent directories and the output file are created
     * first. Both channels are closed in finally even when the transfer throws, and the
     * IOException then reaches the caller.
     */
    public static void copyFile(File input, File output) throws IOException {


        if (!output.getParentFile().exists()) {
            output.getParentFile().mkdirs();
        }
        if (!output.exists()) {
            output.createNewFile();
        }

        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(input).getChannel();
            outputChannel = new FileOutputStream(output).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null)
                inputChannel.close();
            if (outputChannel != null)
                outputChannel.close();
        }
    }

    /**
     * Drops the session's cached entities so later queries read rows from the database again; the
     * process methods call this after their batch writes.
     */
    @Override
    public void cacheClear() {
        daoSession.clear();
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Builds the four-line list shown for network trouble: a title and three hints.
     * processRequestError stores it as the "message" value, so that value is a list of strings
     * here rather than a single string.
     */
    private List<String> slowNetwork() {
        List<String> error = new ArrayList<>();
        error.add(context.getString(R.string.slow_network_title));
        error.add(context.getString(R.string.slow_network_try_01));
        error.add(context.getString(R.string.slow_network_try_02));
        error.add(context.getString(R.string.slow_network_try_03));
        return error;
    }

    /**
     * Method to process a failed request and add its errors to the array list
     *
     * @param response request error
     * @param hashMap  hashmap with the code and the message
     */
    private void processRequestError(VolleyError response, HashMap<String, Object> hashMap, final IApplicationCallback callback) {
        // Turns a Volley failure into a callback with success false. There are three outcomes: no
        // network response gives code 599 and the four-line slowNetwork list; a response whose
        // JSON body has error_description gives 599 and a one-item list; anything that throws on
        // the way gives 500 and the slowNetwork list.
        String field;
        ArrayList<String> errorList;
        try {
            JSONObject jsonObjectError;
            // A null networkResponse means no HTTP reply arrived at all, as with a timeout or no
            // connection, so there is no body to read.
            if(response.networkResponse == null) {
                hashMap.put("code", 599);
                hashMap.put("message",slowNetwork());
                Logger.e(context,"ApplicationController - processRequestError","Error: network is null");
            }
            else {
                errorList = new ArrayList<>();
                // new String(byte[]) decodes the body with the platform default charset before it
                // is parsed as a JSON object.
                jsonObjectError = new JSONObject(new String(response.networkResponse.data));
                Logger.e(context,"ApplicationController - processRequestError","Error: "+new String(response.networkResponse.data));
                // getString throws when the key is absent, which moves control to the catch below
                // and changes the code from 599 to 500.
                field = jsonObjectError.getString("error_description");

                // Whatever error_description holds, the list receives the same single hint string;
                // the description itself only reaches the log.
                if (field != null && !field.isEmpty()) {
                    errorList.add(context.getString(R.string.slow_network_try_03));
                    Log.e(DatabaseController.class.getName(), "processRequestError: "+field);
                } else {
                    errorList.add(context.getString(R.string.slow_network_try_03));
                }
                hashMap.put("code", 599);
                hashMap.put("message", errorList);
            }
            callback.getSyncResult(false,hashMap);
        } catch (Exception e) {
            hashMap.put("code", 500);
            hashMap.put("message", slowNetwork());
            callback.getSyncResult(false,hashMap);
            Logger.e(context,"ApplicationController - processRequestError","Error: "+e.toString());
        }
    }

    /**
     * Metodo para obtener certificado
     */
    private InputStream loadCertificate(Context ctx)
    {
        // Opens the asset named certificate and returns its stream, or null when the asset cannot
        // be opened. Each request method calls this anew, so every request receives its own unread
        // stream.
        InputStream inputStream = null;
        try {
            inputStream = ctx.getAssets().open("certificate");
        }catch (IOException e){
        }

        return inputStream;
    }


    /****************************************************************************************
     * LOGIN / Log-up Service
     ****************************************************************************************/

    /**
     * Method to manage log in process with the server
     */
    private void loginService(final IApplicationCallback callback,String user, String password) {
        // Starts the login chain. The password-grant parameters are built up front and captured by
        // both reachability callbacks. Networks are tried in a fixed order: Wi-Fi first, then
        // mobile data, and if neither is up the callback fails at once with code 404. When a
        // network is up but the internet check fails, the 404 message names the network that was
        // tried.
        final HashMap<String, Object> hashMap = new HashMap<>();
        final IConnectivityController connectionController = manager.getConnectionController();
        final HashMap<String, Object> params2 = new HashMap<>();
        params2.put("username", user);
        params2.put("password", password);
        params2.put("grant_type", "password");
        // With both Wi-Fi and mobile data up, only this branch runs, so any failure message
        // mentions Wi-Fi rather than mobile data.
        if(connectionController.isWifiAvailable(context)) {
            connectionController.isInternetAvailable(new IInternetAvailable() {
                                                         @Override
                                                         public void onInternetAvailable() {
                                                             loginRequest(connectionController,hashMap,callback,params2);
                                                         }

                                                         @Override
                                                         public void onNotAvailable() {
                                                             // Code 404 is used for every connectivity failure in
                                                             // this class; server-side failures use 403, 500, 599
                                                             // or 303 instead.
                                                             hashMap.put("code", 404);
                                                             hashMap.put("message", context.getString(R.string.wifi_no_internet_connection));
                                                             callback.getSyncResult(false,hashMap);
                                                         }
                                                     }, context
            );
        } else if(connectionController.isMobileDataAvailable(context)) {
            connectionController.isInternetAvailable(new IInternetAvailable() {
                                                         @Override
                                                         public void onInternetAvailable() {
                                                             loginRequest(connectionController,hashMap,callback,params2);

                                                         }

                                                         @Override
                                                         public void onNotAvailable() {
                                                             hashMap.put("code", 404);
                                                             hashMap.put("message", context.getString(R.string.data_no_internet_connection));
                                                             callback.getSyncResult(false,hashMap);
                                                         }
                                                     }, context
            );
        } else {
            // Neither network is up, so no reachability check or request happens and the callback
            // fails straight away.
            hashMap.put("code", 404);
            hashMap.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false,hashMap);
        }
    }

    /**
     * Método para obtener login del distribuidor
     * @param connectionController connection controller
     * @param hashMap hashmap
     * @param callback controller callback
     * @param params2 hashmap params
     */
    private void loginRequest(final IConnectivityController connectionController,final HashMap<String, Object> hashMap,final IApplicationCallback callback, final HashMap<String, Object> params2) {
        // Sends the credentials as a form-encoded POST to URL_SERVER plus URL_LOGIN. Headers are
        // built with a null token because the user has no session token at this point. On success
        // the raw body and the same params map go to processLogin, which reads the username from
        // it for its log lines; on failure processRequestError fills the shared hashMap.
        final Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context,null);
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_LOGIN);
        Response.Listener<String> responseListener = response -> processLogin(callback,response,params2);

        Response.ErrorListener errorListener = response -> processRequestError(response,hashMap,callback);

        // 1 = POST
        connectionController.makeRequestFormUrlEncoded(1, url, responseListener, errorListener, context, params2, loadCertificate(context), headers);
    }



    /**
     * Parses the token reply into Login and matches the local distributor row by the returned
     * username. An existing row keeps its local id and has its session flag, token fields and
     * three server ids overwritten; otherwise a new row is inserted under a computed id. Either
     * way the local id becomes the session id before the callback reports 200. Only
     * JsonSyntaxException is caught, and it is reported as invalid credentials with code 500.
     */
    public void processLogin(final IApplicationCallback callback,String responseString, HashMap<String, Object> params2) {
        EDistributor edistributor;
        HashMap<String, Object> hashMap;

        Gson gson = new Gson();

        Type type = new TypeToken<Login>(){}.getType();

        try {

            Login login = gson.fromJson(responseString, type);

            // unique() expects at most one row per email; the email is the only link this method
            // uses between a server login and a local row.
            edistributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Email.eq(login.username)).unique();

            if(edistributor!=null){


                edistributor.setSession(true);
                edistributor.setEmail(login.username);
                edistributor.setExpired(login.expires_in);
                edistributor.setToken(login.token);
                edistributor.setTokenType(login.tokenType);
                edistributor.setRemittanceDistributor(login.remittanceID);
                edistributor.setRemittanceDistributorsPool(login.poolID);
                edistributor.setDistributor(login.distributorID);


                daoSession.getEDistributorDao().update(edistributor);

                // Stores the local row id, not any of the server ids, as the current session id.
                Utils.setSessionId(edistributor.getId(),context);

                Log.e(DatabaseController.class.getName() + " - processLogin","Update Record");

                hashMap =  new HashMap<>();
                hashMap.put("code", 200);
                hashMap.put("message", context.getString(R.string.login_success));
                callback.getSyncResult(true,hashMap);

                Logger.e(context,"ApplicationController - processLogin",context.getString(R.string.login_success)+" Usuario existente: "+params2.get("username").toString());

            } else {
                // A login that returns none of the three server ids is refused with 403 and no row
                // is written; the return keeps the insert below from running.
                if (login.distributorID == null && login.remittanceID == null && login.poolID == null){
                    hashMap =  new HashMap<>();
                    hashMap.put("code", 403);
                    hashMap.put("message", "Su cuenta no tiene acceso a servicios de distribución.");
                    callback.getSyncResult(false,hashMap);

                    Logger.e(context,"ApplicationController - processLogin","Error: Su cuenta no tiene acceso a servicios de distribución. Email: "+params2.get("username").toString());
                    return;
                }

                Long distributorID = login.distributorID == null? getRandomNumber(): login.distributorID;
                Long remittanceDistributor = login.remittanceID == null? getRandomNumber(): login.remittanceID;
                Long remittanceDistributorPoolID = login.poolID == null? getRandomNumber(): login.poolID;
                // The local id is the sum of the three server ids, with a value in 0..999 standing
                // in for each missing one. Example: distributor 12, remittance null (random 417),
                // pool 5 gives id 434. Two accounts can therefore sum to the same id, so a sum
                // already taken is moved up to the next free id before the insert.
                Long id = distributorID + remittanceDistributor + remittanceDistributorPoolID;
                // load looks rows up by primary key, and the loop stops at the first free id; if
                // 434 and 435 are both taken, the new row gets 436.
                while (daoSession.getEDistributorDao().load(id) != null) {
                    id++;
                }



                edistributor = new EDistributor();
                edistributor.setSession(true);
                edistributor.setEmail(login.username);
                edistributor.setExpired(login.expires_in);
                edistributor.setToken(login.token);
                edistributor.setTokenType(login.tokenType);
                edistributor.setId(id);
                // The server ids are stored exactly as returned, nulls included; the random values
                // drawn above only feed the id sum.
                edistributor.setDistributor(login.distributorID);
                edistributor.setRemittanceDistributor(login.remittanceID);
                edistributor.setRemittanceDistributorsPool(login.poolID);
                daoSession.getEDistributorDao().insert(edistributor);

                Utils.setSessionId(edistributor.getId(),context);

                Log.e(DatabaseController.class.getName() + " - processLogin","Insert Record");

                hashMap =  new HashMap<>();
                hashMap.put("code", 200);
                hashMap.put("message", context.getString(R.string.login_success));
                callback.getSyncResult(true,hashMap);

                Logger.e(context,"ApplicationController - processLogin",context.getString(R.string.login_success)+" Nuevo Usuario: "+params2.get("username").toString());

            }

        } catch (JsonSyntaxException e) {
            Log.e(DatabaseController.class.getName() + " - processLogin", e.toString());
            Log.e(DatabaseController.class.getName() + " - body", responseString);

            hashMap =  new HashMap<>();
            hashMap.put("code", 500);
            hashMap.put("message", context.getString(R.string.user_or_password_invalid));
            callback.getSyncResult(false,hashMap);

            Logger.e(context,"ApplicationController - processLogin",context.getString(R.string.user_or_password_invalid)+" "+params2.get("username").toString());
        }
    }

    /**
     * Creates a new Random on each call; processLogin calls it once for each server id that came
     * back null.
     */
    private Long getRandomNumber(){
        Random rand = new Random();
        return (long) rand.nextInt(1000);
    }



    /******************************************************************************************
     *                                      Summary Product
     ******************************************************************************************/

    /**
     * Method to request the product summary of a dispatch
     */
    private void exportSummaryProduct(final IApplicationCallback callback, final String token, final Long idDistributor, final Long idDispatch) {
        // Same connectivity dispatch as loginService: Wi-Fi, then mobile data, else 404. Note the
        // argument order changes on the way: the request method takes idDispatch before
        // idDistributor.
        final HashMap<String, Object> hashMap = new HashMap<>();
        final IConnectivityController connectionController = manager.getConnectionController();
        if(connectionController.isWifiAvailable(context)) {
            connectionController.isInternetAvailable(new IInternetAvailable() {
                                                         @Override
                                                         public void onInternetAvailable() {
                                                             exportSummaryProductRequest(connectionController,hashMap,callback,token,idDispatch,idDistributor);
                                                         }

                                                         @Override
                                                         public void onNotAvailable() {
                                                             hashMap.put("code", 404);
                                                             hashMap.put("message", context.getString(R.string.wifi_no_internet_connection));
                                                             callback.getSyncResult(false,hashMap);
                                                         }
                                                     }, context
            );
        } else if(connectionController.isMobileDataAvailable(context)) {
            connectionController.isInternetAvailable(new IInternetAvailable() {
                                                         @Override
                                                         public void onInternetAvailable() {
                                                             exportSummaryProductRequest(connectionController,hashMap,callback,token,idDispatch,idDistributor);
                                                         }

                                                         @Override
                                                         public void onNotAvailable() {
                                                             hashMap.put("code", 404);
                                                             hashMap.put("message", context.getString(R.string.data_no_internet_connection));
                                                             callback.getSyncResult(false,hashMap);
                                                         }
                                                     }, context
            );
        } else {
            hashMap.put("code", 404);
            hashMap.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false,hashMap);
        }
    }


    /**
     * Metodo para obtener el sumario de productos del requerimiento
     * @param connectionController connection controller
     * @param hashMap hashmap
     * @param callback controller callback
     * @param token token
     * @param idDispatch Id requerimiento
     * @param idDistributor Id distribuidor
     */
    private void exportSummaryProductRequest(final IConnectivityController connectionController,HashMap<String, Object> hashMap,final IApplicationCallback callback,final String token,final Long idDispatch,final Long idDistributor) {
        // Fills the {iddistributor} and {iddispatch} placeholders of URL_EXPORT_SUMMARY_PRODUCT
        // and sends a GET with an empty JSON body. Both ids are turned into text with toString, so
        // neither may be null.
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_EXPORT_SUMMARY_PRODUCT);
        url = url.replace("{iddistributor}",idDistributor.toString());
        url = url.replace("{iddispatch}",idDispatch.toString());
        Response.Listener<String> responseListener = response -> processExportSummaryProduct(callback,response,idDispatch,idDistributor);
        Response.ErrorListener errorListener = response -> processRequestError(response,hashMap,callback);
        //Mapea consulta
        JSONObject jsonParams = new JSONObject();
        // 0 = GET
        connectionController.makeRequestJsonBody(0, url, responseListener, errorListener, context, jsonParams, loadCertificate(context), headers);
    }



    /**
     * Metodo para procesar respuesta del sumario de requerimiento
     */
    private void processExportSummaryProduct(final IApplicationCallback callback,String responseString, Long idDispatch, Long idDistributor) {
        // Parses the reply into DResultSummary, reading dates in the yyyy-MM-dd'T'HH:mm:ss
        // pattern, and returns it under "body" with code 200; nothing is stored locally. On a
        // parse failure the body is offered to appValidation: if that yields an object, the code
        // becomes its StatusCode with the upgrade message, otherwise code 500 with the exception
        // text.
        DResultSummary resultSummary;

        Logger.e(context,"ApplicationController - processExportSummaryProduct ",responseString);

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        Type type = new TypeToken<DResultSummary>() {
        }.getType();
        try {
            resultSummary = gson.fromJson(responseString, type);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("code",200);
            hashMap.put("body",resultSummary);
            callback.getSyncResult(true,hashMap);
        } catch (JsonSyntaxException e) {
            Logger.e(context,"ApplicationController - processExportSummaryProduct","Error: "+responseString);
            AppValidation appV = appValidation(responseString);
            if(appV != null) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("code",appV.StatusCode);
                hashMap.put("message",context.getString(R.string.app_upgrade));
                callback.getSyncResult(false,hashMap);
            } else {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("code",500);
                hashMap.put("message",e.toString());
                callback.getSyncResult(false,hashMap);
            }
        }
    }


    /******************************************************************************************
     *                                      Balance
     ******************************************************************************************/
    /**
     * Metodo para obtener balance del distribuidor
     */
    private void balanceService(final IApplicationCallback callback,final String token,final Long idDistributor) {
        // Same connectivity dispatch as the other service methods; idDistributor is the local row
        // id that processBalance updates, not a server id.
        final HashMap<String, Object> hashMap = new HashMap<>();
        final IConnectivityController connectionController = manager.getConnectionController();
        if(connectionController.isWifiAvailable(context)) {
            connectionController.isInternetAvailable(new IInternetAvailable() {
                                                         @Override
                                                         public void onInternetAvailable() {
                                                             balanceRequest(connectionController,hashMap,callback,token,idDistributor);
                                                         }

                                                         @Override
                                                         public void onNotAvailable() {
                                                             hashMap.put("code", 404);
                                                             hashMap.put("message", context.getString(R.string.wifi_no_internet_connection));
                                                             callback.getSyncResult(false,hashMap);
                                                         }
                                                     }, context
            );
        } else if(connectionController.isMobileDataAvailable(context)) {
            connectionController.isInternetAvailable(new IInternetAvailable() {
                                                         @Override
                                                         public void onInternetAvailable() {
                                                             balanceRequest(connectionController,hashMap,callback,token,idDistributor);
                                                         }

                                                         @Override
                                                         public void onNotAvailable() {
                                                             hashMap.put("code", 404);
                                                             hashMap.put("message", context.getString(R.string.data_no_internet_connection));
                                                             callback.getSyncResult(false,hashMap);
                                                         }
                                                     }, context
            );
        } else {
            hashMap.put("code", 404);
            hashMap.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false,hashMap);
        }
    }

    /**
     * GETs URL_BALANCE with an empty JSON body; no id goes into the URL, so the token in the
     * headers is the only caller-specific value sent.
     */
    private void balanceRequest(final IConnectivityController connectionController, final HashMap<String, Object> hashMap, final IApplicationCallback callback, final String token, final Long idDistributor) {

        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_BALANCE);
        Response.Listener<String> responseListener = response -> processBalance(callback,response,idDistributor);
        Response.ErrorListener errorListener = response -> processRequestError(response,hashMap,callback);
        //Mapea consulta
        JSONObject jsonParams = new JSONObject();
        // 0 = GET
        connectionController.makeRequestJsonBody(0, url, responseListener, errorListener, context, jsonParams, loadCertificate(context), headers);
    }

    /**
     * Copies the current, remaining and to-deliver amounts from the Balance reply into the local
     * distributor row with the given id and clears the cache. The callback reports 200 even when
     * no row has that id, in which case nothing is written.
     */
    private void processBalance(final IApplicationCallback callback,String responseString, Long idDistributor) {
        EDistributor edistributor;
        Balance balance;
        Gson gson = new Gson();
        Type type = new TypeToken<Balance>() {
        }.getType();
        try {
            Logger.e(context,"ApplicationController - processBalance ",responseString);
            balance = gson.fromJson(responseString, type);
            edistributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Id.eq(idDistributor)).unique();
            if (edistributor != null) {
                edistributor.setSaldoActual(balance.CurrentAmount);
                edistributor.setSaldoRestante(balance.RemainingAmount);
                edistributor.setSaldoAEntrega(balance.ToDeliver);
                daoSession.getEDistributorDao().update(edistributor);
                cacheClear();
            }

            // This line runs even when no record was found, so it logs the requested id.
            Logger.e(context,"ApplicationController - processBalance",idDistributor+" CurrentAmount: "+balance.CurrentAmount+" RemainingAmount: "+balance.RemainingAmount+" ToDeliver: "+balance.ToDeliver);

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("code", 200);
            hashMap.put("message", "El balance ha sido actualizado.");
            callback.getSyncResult(true,hashMap);
        } catch (JsonSyntaxException e) {
            Logger.e(context,"ApplicationController - processBalance","Error: "+e.toString());
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("code", 500);
            hashMap.put("message", e.toString());
            callback.getSyncResult(false,hashMap);
        }
    }

    /**
     * Consulta remesas asignadas a un distribuidor y las
     * guarda en la base de datos del disposito
     *
     * @param callback
     * @param token
     * @param sessionId
     */
    private void assignedRemittanceService(IApplicationCallback callback, final String token, final Long sessionId) {
        // Same connectivity dispatch; sessionId is the local distributor row that the stored
        // remittances are assigned to and whose email goes on the ledger rows.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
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
                result.put("code", 404);
                result.put("message", context.getString(R.string.no_mobile_data_connection));
                callback.getSyncResult(false, result);
            }
    }

    /**
     * GETs URL_ASSIGNED_REMITTANCE with the session token and an empty JSON body.
     */
    private void assignedRemittanceRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, final String token, final Long sessionId) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        connectivityController.makeRequestJsonBody(Request.Method.GET, context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_ASSIGNED_REMITTANCE), response -> processAssignedRemittance(callback, response, sessionId), error -> processRequestError(error, result, callback), context, new JSONObject(), loadCertificate(context), headers);
    }

    /**
     * Parses a list of Remittance and, for each one, upserts the local remittance as assigned to
     * sessionId and adds a type-0 debit to the local bank ledger. size and "count" both end up
     * equal to the list length, so three entries give count 3 and a message naming 3 remittances.
     * An empty list still reports success with the no-assignment message; a body that is not a
     * list goes through appValidation.
     */
    private void processAssignedRemittance(IApplicationCallback callback, String response, Long sessionId) {
        try {
            Logger.e(context, "ApplicationController - processAssignedRemittance ", response);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type type = new TypeToken<ArrayList<Remittance>>() {
            }.getType();
            ArrayList<Remittance> remittancesList = gson.fromJson(response, type);
            Integer size = 0;

            for (Remittance remittance : remittancesList) {
                insertOrUpdateRemittance(remittance, sessionId);
                // insertOrUpdateBank skips the debit when a type-0 ledger row already exists for
                // this remittance id, so syncing the same assignment twice charges it only once.
                insertOrUpdateBank(remittance.fldRemittanceAmount, remittance.fldRemittanceID, remittance.fldPaymentDate, sessionId, "Remesa asignada.", 0);
                size++;
            }
            cacheClear();
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("message", size > 0 ? "Le han asignado " + size + " remesas." : "No se le han asignado remesas.");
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

    /**
     * Tries to read the body as an AppValidation object and, when that works, saves its
     * AvailableVersion under the APP_AVAILABLE preference. Gson accepts any JSON object here, even
     * one without these fields, so a non-null result only says the body was an object; an empty
     * body yields null. Arrays, plain text and other non-object bodies throw and make this return
     * null.
     */
    private AppValidation appValidation(String response) {
        Gson gson = new Gson();
        Type type = new TypeToken<AppValidation>() {
        }.getType();
        try {
            AppValidation appV = gson.fromJson(response, type);
            if (appV != null) {
                Preferences.saveStringPreference(context, "APP_AVAILABLE", appV.AvailableVersion);
            }
            return appV;
        } catch (com.google.gson.JsonSyntaxException e) {
            Logger.e(context, "ApplicationController - appValidation", "Error: " + e.toString());
            return null;
        }
    }

    /**
     * Appends a debit to the local bank ledger. The start amount is the end amount of the newest
     * ledger row of any user, or 0.0 on an empty ledger; the row amount is the negated remittance
     * amount and the end amount their sum. For example, a newest end of 150.0 and a remittance of
     * 40.0 give start 150.0, amount -40.0, end 110.0. processRemittancesRelease passes a negative
     * amount, which makes the row a credit.
     */
    private void insertOrUpdateBank(Double fldRemittanceAmount, Long fldRemittanceID, Date selected, Long userId, String message, int type) {
        EBank eBankLast = getLastBank();
        // The distributor row supplies the email written as the ledger user and is dereferenced
        // for the log, so userId must name an existing local row.
        IDistributor eDistributor = getSession(userId);
        if (eBankLast != null) {
            Logger.e(context, "ApplicationController - insertOrUpdateBank", "Operacion Banco Local: Distribuidor: " + eDistributor.getId() + " Record Before, RemittanceId: " + eBankLast.getRemittanceId() + " Initial amount: " + eBankLast.getStartAmount() + " Amount: " + eBankLast.getAmount() + " End Amount: " + eBankLast.getEndAmount());
        }
        EBank eBank = new EBank();
        eBank.setStartAmount(eBankLast == null ? 0.0 : eBankLast.getEndAmount());     //Saldo al inicio
        eBank.setAmount(fldRemittanceAmount * -1);                                     //Valor de la transacción
        eBank.setEndAmount(eBank.getStartAmount() + eBank.getAmount());
        eBank.setMessage(message);
        eBank.setCreated(new Date());
        eBank.setUser(eDistributor.getEmail());
        eBank.setRemittanceId(fldRemittanceID);
        eBank.setEmail("");
        // This method writes operation type 2; processMakeCredit writes 3 and
        // processTransferV2Money writes 0.
        eBank.setOperationType(2);
        eBank.setType(type);
        // Looks for a row with the same remittance id and type. Assigning uses type 0 and
        // releasing uses type 1, so through this method one remittance can hold at most one row of
        // each kind; the new row is inserted only when none is found.
        EBank recordEbank = daoSession.getEBankDao().queryBuilder().where(EBankDao.Properties.RemittanceId.eq(fldRemittanceID), EBankDao.Properties.Type.eq(type)).unique();
        if (recordEbank == null) {
            addBank(eBank);
            Logger.e(context, "ApplicationController - insertOrUpdateBank", "Operacion Banco Local Insertar: Distribuidor: " + eDistributor.getId() + "Record Before, RemittanceId: " + eBank.getRemittanceId() + "Initial amount: " + eBank.getStartAmount() + " Amount: " + eBank.getAmount() + " End Amount: " + eBank.getEndAmount());
        }
        cacheClear();
    }

    /**
     * Builds a fresh remittance entity from the server record with status ASSIGNED_REMITTANCE, no
     * delivery date and the session as distributor, then inserts it when no local row has the same
     * remittance id and calls update with it otherwise. The payment date becomes the selection
     * date, and the client name joins first and last name with a space, so a null part appears as
     * the text null.
     */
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
        ERemittance record = daoSession.getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.RemittanceID.eq(remittance.fldRemittanceID)).unique();
        if (record == null) {
            daoSession.getERemittanceDao().insert(eRemittance);
            Logger.e(context, "ApplicationController - insertOrUpdateRemittance", "Insertar remesa: Distribuidor: " + sessionId + "Estado: " + Utils.ASSIGNED_REMITTANCE + " RemittanceID: " + remittance.fldRemittanceID + " PaymentDate: " + remittance.fldPaymentDate);
        } else {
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
        // Same connectivity dispatch as assignedRemittanceService; the two differ only in what the
        // response handler does with the reply.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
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

    /**
     * Calls the same URL_ASSIGNED_REMITTANCE endpoint with the same empty body as
     * assignedRemittanceRequest.
     */
    private void assignedRemittanceZalmerelRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, final String token, final Long sessionId) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        connectivityController.makeRequestJsonBody(Request.Method.GET, context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_ASSIGNED_REMITTANCE), response -> processAssignedRemittanceZalmerel(callback, response, sessionId), error -> processRequestError(error, result, callback), context, new JSONObject(), loadCertificate(context), headers);
    }

    /**
     * Checks that the reply parses as a Remittance list, logs its size and returns the raw body
     * string under "body"; unlike processAssignedRemittance it writes no remittance or ledger
     * rows. A parse failure gives code 500 directly, without trying appValidation.
     */
    private void processAssignedRemittanceZalmerel(IApplicationCallback callback, String response, Long sessionId) {
        try {
            Logger.e(context, "ApplicationController - processAssignedRemittanceZalmerel ", response);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type type = new TypeToken<ArrayList<Remittance>>() {
            }.getType();
            ArrayList<Remittance> remittancesList = gson.fromJson(response, type);
            Logger.e(context, "ApplicationController - processAssignedRemittanceZalmerel", "Remittance ZALMEREL: " + sessionId + " Distribudor: " + sessionId + " Size: " + remittancesList.size());
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            result.put("message", "Remesas asignadas ZALMEREL.");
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
        // Same connectivity dispatch; distributionDate and distributorId end up in the URL, while
        // sessionId is the local row the returned orders are stored under.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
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

    /**
     * Replaces {iddistributor} and {distributionDate} in URL_GET_ORDER with String.valueOf of each
     * value, so a null argument puts the text null into the URL, and sends a GET with an empty
     * JSON body.
     */
    private void orderRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, final String token, final Long sessionId, Long distributionDate, Long distributorId) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_GET_ORDER);
        url = url.replace("{iddistributor}", String.valueOf(distributorId)).replace("{distributionDate}", String.valueOf(distributionDate));
        connectivityController.makeRequestJsonBody(Request.Method.GET, url, response -> processOrder(callback, response, sessionId), error -> processRequestError(error, result, callback), context, new JSONObject(), loadCertificate(context), headers);
    }

    /**
     * Parses a list of Order and upserts each through insertOrUpdateOrder, but only when a local
     * distributor row with id sessionId exists; otherwise nothing is written and count stays 0
     * while the callback still reports 200.
     */
    private void processOrder(IApplicationCallback callback, String response, Long sessionId) {
        Log.e(DatabaseController.class.getName(), "processOrder: " + response);
        try {
            Logger.e(context, "ApplicationController - processOrder ", response);
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Order>>() {
            }.getType();
            ArrayList<Order> ordersList = gson.fromJson(response, type);
            Integer size = 0;
            EDistributor record = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Id.eq(sessionId)).unique();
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

    /**
     * Maps one server order onto a new EOrder owned by sessionId, then inserts it, or, when
     * getOrder finds a row, updates that row by giving the new entity its primary key. The whole
     * entity is written on update, so fields not set below take the values a new EOrder holds,
     * apart from the coordinates kept below. The voucher JSON and partial orders are stored as
     * Gson text, in which a null value becomes the string null.
     */
    private void insertOrUpdateOrder(Order order, Long sessionId) {
        EOrder eOrder = new EOrder();
        eOrder.setTransationID(order.transationId);
        eOrder.setDistributorId(sessionId);
        eOrder.setValeHtml(order.htmlDeliveryVoucher);
        eOrder.setValeJson(new Gson().toJson(order.jsonDeliveryVoucher));
        eOrder.setAddress(order.address);
        eOrder.setProvinceName(order.province);
        eOrder.setMunicipalityName(order.municipality);
        eOrder.setAction(order.lastAction);
        // Dates arrive as text in the yyyy-MM-dd'T'HH:mm:ss pattern and are parsed by
        // Utils.ConvertStringToDate; the client delivery date is parsed only when the server sent
        // one.
        eOrder.setDispatch(Utils.ConvertStringToDate(order.dispatchDate, "yyyy-MM-dd'T'HH:mm:ss"));
        eOrder.setShipping(Utils.ConvertStringToDate(order.deliveryDate, "yyyy-MM-dd'T'HH:mm:ss"));
        eOrder.setShippingClient(order.clientDeliveryDate != null ? Utils.ConvertStringToDate(order.clientDeliveryDate, "yyyy-MM-dd'T'HH:mm:ss") : null);
        // auditDate is scaled by 1000 into the milliseconds Date expects, so 90 becomes 90000.
        eOrder.setReview(order.auditDate != null ? new Date(order.auditDate.longValue() * 1000L) : null);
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
        // When orderWithCoordinates is set, lat and lng are read with toString, so the server must
        // send both.
        if (order.orderWithCoordinates) {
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
            // Copying the primary key makes update target the existing row instead of creating a
            // second one for the same transaction.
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
        // Same connectivity dispatch; the email identifies the local distributor whose ledger
        // processMakeCredit credits.
        final HashMap<String, Object> result = new HashMap<>();
        final IConnectivityController connectivityController = manager.getConnectionController();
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
                callback.getSyncResult(false, result);
            }
    }

    /*----------------------------------------------REQUEST CONTROLLERS------------------------------------------------------------*/

    private void makeCreditRequest(IConnectivityController connectivityController, HashMap<String, Object> apiResult, IApplicationCallback callback,
                            String authorization, String email, BalanceOperation request){
        // Serializes the BalanceOperation with Gson into a JSONObject and POSTs it to
        // URL_MAKE_CREDIT_OPERATION; if that conversion fails, an empty JSON object is sent
        // instead. apiResult travels on to the response handler, which writes its outcome into
        // that same map.
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, authorization);
        Gson gson = new Gson();
        JSONObject params = null;
        try {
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

    /**
     * Finds the distributor by email and appends a credit row of operation type 3, carrying the
     * request's reason and amount, to the local ledger, starting from the newest row's end amount.
     * For example, a newest end of 110.0 and an amount of 25.0 give start 110.0 and end 135.0. An
     * unknown email gives code 500; a reply that fails the numeric check goes through
     * appValidation.
     */
    private void processMakeCredit(IApplicationCallback callback, String balanceResponse, String email, BalanceOperation balanceOperation, HashMap<String, Object> apiResult) {
        try {
            Logger.e(context, "ApplicationController - processMakeCredit ", balanceResponse);
            Log.e(DatabaseController.class.getName(), "processMakeCredit: " + balanceResponse);
            // The response must be a number; otherwise it is treated as an error below
            Double.parseDouble(balanceResponse);
            EDistributor eDistributor = daoSession.getEDistributorDao().queryBuilder()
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
                eBank.setOperationType(3);//Aumentar saldo
                eBank.setEmail("");
                eBank.setUser(email);
                eBank.setCreated(new Date());

                eBank.setMessage(balanceOperation.Reason);
                // Starting from getLastBank puts this credit in the same running chain as the
                // remittance rows written by insertOrUpdateBank and the transfers written by
                // processTransferV2Money.
                eBank.setStartAmount(eBankLast != null ? eBankLast.getEndAmount() : 0);
                eBank.setAmount(balanceOperation.Amount);
                eBank.setEndAmount(eBank.getStartAmount() + balanceOperation.Amount);
                addBank(eBank);

                Logger.e(context, "ApplicationController - processMakeCredit",
                        "Operacion Banco Local Insertar: Distribuidor: " + eDistributor.getId() +
                                "Record Before, RemittanceId: " + eBank.getRemittanceId() +
                                "Initial amount: " + eBank.getStartAmount() + " Amount: " + eBank.getAmount() + " End Amount: " +
                                eBank.getEndAmount());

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
     * Same connectivity dispatch; distributorId is the local owner used to find the order again
     * when the reply comes back.
     */
    private void confirmOrderService(IApplicationCallback callback, String authorization, ConfirmOrder confirmOrder, Long distributorId){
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

    /**
     * POSTs the ConfirmOrder as JSON to URL_CONFIRM_ORDER, or an empty object if conversion fails.
     * The transaction id handed to the response handler is read from confirmOrder inside the
     * listener, when the reply arrives.
     */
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

    /**
     * Reads the first entry of a ConfirmOrderResponse list and maps its Status onto a local order
     * state: 1 gives CONFIRM_ORDER, 2 gives CANCEL_ORDER, and any other value keeps ASSIGNED_ORDER
     * with the offline message. A matching local order receives that state, a shipping time of now
     * and a cleared sync flag. An empty list reports code 303 with the success flag still true;
     * only a parse failure reports false.
     */
    private void processConfirmOrder(IApplicationCallback callback, String confirmOrderServiceResponse, Long idDistributor, HashMap<String, Object> apiResult, Long idTransaction){
        try{
            Logger.e(context, "ApplicationController - processConfirmOrder ", confirmOrderServiceResponse);
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ConfirmOrderResponse>>() {}.getType();
            ArrayList<ConfirmOrderResponse> apiResponse = gson.fromJson(confirmOrderServiceResponse, listType);
            if(!apiResponse.isEmpty()){
                ConfirmOrderResponse confirmOrderResponse = apiResponse.get(0);
                String message = "";
                Long state = Utils.ASSIGNED_ORDER;
                int code = 200;
                // getOrder may find no row for this transaction and distributor. In that case no
                // local row is updated, but the server result is still reported.
                EOrder eOrder = getOrder(idTransaction, idDistributor);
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
                if (eOrder != null) {
                    eOrder.setShipping(new Date());
                    // Clearing the flag means getPending, getPendingOrderSync and orderSync stop
                    // picking this row up, since they select only rows whose Sync flag is true.
                    eOrder.setSync(false);
                    eOrder.setState(state);
                    daoSession.getEOrderDao().update(eOrder);
                }
                apiResult.put("code", code);
                apiResult.put("message", message);
                callback.getSyncResult(true, apiResult);
            }else{
                Logger.e(context, "ApplicationController - processConfirmOrder",
                        "Confirmar Order: Distribuidor: " + idDistributor + " Orden no confirmada. Body: " + confirmOrderServiceResponse);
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


    /**
     * Same connectivity dispatch, but the URL arrives complete from the caller instead of being
     * built from string resources.
     */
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

    /**
     * GETs the given URL with headers built without a token and an empty JSON body.
     */
    private void apkDownloadCounterRequest(IConnectivityController connectivityController,
                                           HashMap<String, Object> apiResult, IApplicationCallback callback, String url){
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, null);
        connectivityController.makeRequestJsonBody(Request.Method.GET, url,
                response -> processApkDownloadCounter(callback, apiResult, response),
                error -> processRequestError(error, apiResult, callback), context, new JSONObject(),
                loadCertificate(context), headers);
    }

    /**
     * Returns the raw reply under "body" with code 200 and the successful message; the body is not
     * parsed.
     */
    private void processApkDownloadCounter(IApplicationCallback callback, HashMap<String, Object> apiResult, String response) {
        apiResult.put("code", 200);
        apiResult.put("body", response);
        apiResult.put("message", context.getString(R.string.successful));
        callback.getSyncResult(true, apiResult);
    }


    /**
     * Same connectivity dispatch, keyed by the app namespace that apkRequest puts into the
     * download URL.
     */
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

    /**
     * Uses URL_DOWNLOAD on its own, without the URL_SERVER prefix, replaces {app_name_space} with
     * the namespace and sends a GET with an empty header map, so neither a token nor the standard
     * headers go out.
     */
    private void apkRequest(IConnectivityController connectivityController, HashMap<String, Object> apiResult, IApplicationCallback callback, String nameSpace){
        connectivityController.makeRequestJsonBody(Request.Method.GET,
                context.getString(R.string.URL_DOWNLOAD).replace("{app_name_space}", nameSpace),
                nearbyResponse -> processApk(callback, apiResult, nearbyResponse),
                error -> processRequestError(error, apiResult, callback), context, new JSONObject(),
                loadCertificate(context), new HashMap<>());
    }

    /**
     * Passes the raw reply through under "body" with code 200; the message here is a literal
     * string, not a string resource.
     */
    private void processApk(IApplicationCallback callback, HashMap<String, Object> apiResult, String nearbyResponse) {
        apiResult.put("code", 200);
        apiResult.put("body", nearbyResponse);
        apiResult.put("message", "Successful");
        callback.getSyncResult(true, apiResult);
    }

    /*----------------------------------------------REQUEST CONTROLLERS------------------------------------------------------------*/
    /*-------------------------------------------------END---------------------------------------------------------------------------*/


    /*-------------------------------------------------REMITTANCES-------------------------------------------------------------------*/


    private void remittancesUnassignedService(IApplicationCallback callback, String authorization){
        // Same connectivity dispatch for the unassigned remittances; no session id is needed
        // because the reply is stored without an owner.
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

    /**
     * GETs URL_REMITTANCES_UNASSIGNED with the token and an empty JSON body.
     */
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

    /**
     * Replaces the local set of unassigned remittances with the server list. Parsing comes first,
     * so a malformed reply leaves local rows untouched; then every local row with
     * UNASSIGNED_REMITTANCE status is deleted and each returned remittance is upserted as
     * unassigned. Rows in other states stay, unless the server lists their id, in which case they
     * are overwritten as unassigned. count is the list size.
     */
    private void processRemittancesUnassigned(IApplicationCallback callback, String remittanceResponse, HashMap<String, Object> apiResult){
        try{
            Logger.e(context, "ApplicationController - processRemittancesUnassigned ", remittanceResponse);
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            Type remittancesAvailable = new TypeToken<ArrayList<Remittance>>() {}.getType();
            ArrayList<Remittance> remittancesList = gson.fromJson(remittanceResponse, remittancesAvailable);

            //Deleting unassigned remittances
            List<ERemittance> remittancesUnassigned = daoSession.getERemittanceDao().queryBuilder().where((ERemittanceDao.Properties.Status.eq(Utils.UNASSIGNED_REMITTANCE))).list();
            for (ERemittance remittanceUnassign : remittancesUnassigned) {
                daoSession.delete(remittanceUnassign);
            }
            cacheClear();

            //Updating Remittances
            for (Remittance remittance : remittancesList) {
                insertOrUpdateUnassignedRemittance(remittance);
                Logger.e(context, "ApplicationController - processRemittancesUnassigned",
                        "Insertar Remesa disponible: RemittanceId" + remittance.fldRemittanceID);

            }
            cacheClear();

            String message;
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

    /**
     * Builds a remittance with status UNASSIGNED_REMITTANCE and no selection or delivery date,
     * then inserts it when no local row has the same remittance id and calls update with it
     * otherwise. No distributor id is set on the new entity.
     */
    private void insertOrUpdateUnassignedRemittance(Remittance remittance){
        ERemittance eRemittance = new ERemittance();

        eRemittance.setRecipientName(remittance.fldRecipientName);
        eRemittance.setRecipientAddress(remittance.fldRecipientAddress);
        eRemittance.setRecipientPhone(remittance.fldRecipientPhone);
        eRemittance.setRecipientLocality(remittance.fldLocalityNameSpa);
        eRemittance.setRecipientProvince(remittance.fldProvinceNameSpa);
        eRemittance.setRemittanceID(remittance.fldRemittanceID);
        eRemittance.setAmount(remittance.fldRemittanceAmount);
        eRemittance.setClientName(remittance.fldClientFirstName + " " + remittance.fldClientLastName);
        eRemittance.setStatus(Utils.UNASSIGNED_REMITTANCE);
        eRemittance.setCreated(remittance.RemittanceDateCreated);
        eRemittance.setSelected(null);
        eRemittance.setDelivery(null);
        eRemittance.setProviderId(remittance.ProviderId);
        eRemittance.setServiceOrderId(remittance.fldServiceOrderId);
        eRemittance.setDistributor(null);

        ERemittance recordRemittance = daoSession.getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.RemittanceID.eq(remittance.fldRemittanceID)).unique();

        if (recordRemittance == null) {
            daoSession.getERemittanceDao().insert(eRemittance);
        }else{
            daoSession.getERemittanceDao().update(eRemittance);
        }
    }


    /**
     * Same connectivity dispatch; fromDate and toDate are passed on as text exactly as the caller
     * formatted them.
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

    /**
     * Sends DateFrom and DateTo as form fields in a POST to URL_REMITTANCES_CONFIRMED_BY_RANGE_V1,
     * with the token in the headers.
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

    /**
     * Parses a Remittance list and, when the session's distributor row exists, upserts each one as
     * CONFIRMED_REMITTANCE owned by sessionId. Null creation, payment or state-change dates are
     * replaced with the current time, which also keeps the log lines below from calling toString
     * on null. With no distributor row nothing is stored and count is 0, while the callback still
     * reports 200.
     */
    private void processRemittancesByRange(IApplicationCallback callback, String response, HashMap<String, Object> result, Long sessionId) {
        Integer counter = 0;
        try {
            Logger.e(context, "ApplicationController - processRemittancesByRange ", response);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            Type listType = new TypeToken<ArrayList<Remittance>>() {}.getType();
            ArrayList<Remittance> response_remittances = gson.fromJson(response, listType);

            EDistributor distributor = daoSession.getEDistributorDao().queryBuilder()
                    .where(EDistributorDao.Properties.Id.eq(sessionId))
                    .unique();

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
                    eRemittance.setClientName(remittance.fldClientFirstName + " " + remittance.fldClientLastName);
                    eRemittance.setStatus(Utils.CONFIRMED_REMITTANCE);
                    eRemittance.setCreated((remittance.RemittanceDateCreated == null) ? new Date() : remittance.RemittanceDateCreated);
                    eRemittance.setSelected((remittance.fldPaymentDate == null) ? new Date() : remittance.fldPaymentDate);
                    eRemittance.setDelivery((remittance.stateChangeDate == null) ? new Date() : remittance.stateChangeDate);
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
                    counter++;
                }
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
     * Same connectivity dispatch; remittances holds the remittance ids, as strings, sent for
     * selection.
     */
    private void remittancesSelectedService(IApplicationCallback callback, String token, Long sessionId, List<String> remittances) {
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

    /**
     * Copies the ids into a JSON array, keeping them as strings and in list order, and POSTs that
     * array to URL_REMITTANCES_SELECTED.
     */
    private void remittancesSelectedRequest (final IConnectivityController connectivityController, final HashMap<String, Object> result,
                                             final IApplicationCallback callback, final String token, final Long sessionId, List<String> selectedRemittances) {

        Map<String, String> headerMap = new HashMap<>();
        Utils.AddValuesToHeaderMap(headerMap, context, token);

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
     * Applies the server's answer per remittance. Each accepted id stored locally becomes
     * ASSIGNED_REMITTANCE under sessionId, with the server's payment date as selection date and no
     * delivery date, and gets a type-0 ledger debit. couter counts these rows: five ids returned,
     * all stored locally, with three ok and two rejected give count 3.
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
                // status are skipped and not counted, as are ids with no local row.
                if (erRemittance != null && remittance.status.toLowerCase().equals("ok")) {
                    erRemittance.setStatus(Utils.ASSIGNED_REMITTANCE);
                    erRemittance.setDistributorId(sessionId);
                    erRemittance.setSelected(remittance.fldPaymentDate);
                    erRemittance.setDelivery(null);

                    upRemittance(erRemittance);
                    couter++;
                    // If an assignment sync already wrote a type-0 row for this remittance,
                    // insertOrUpdateBank adds nothing, so the debit is not doubled.
                    insertOrUpdateBank(erRemittance.getAmount(), erRemittance.getRemittanceID(), erRemittance.getSelected(), sessionId, "Remesa asignada.", 0);
                }

            }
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

    /**
     * Same connectivity dispatch; the email, not a session id, identifies the distributor whose
     * ledger receives the release credit.
     */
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

    /**
     * POSTs the ids as a JSON array of strings to URL_REMITTANCES_RELEASE; the error listener here
     * is an anonymous class that does the same as the lambdas elsewhere.
     */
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
     * For each returned entry whose remittance is stored locally, clears the assignment (status
     * UNASSIGNED_REMITTANCE, no distributor, selection or delivery date) and adds a type-1 ledger
     * row. The amount is negated here and negated again inside insertOrUpdateBank, so a 40.0
     * remittance adds +40.0 and a newest end of 110.0 becomes 150.0.
     */
    private void processRemittancesRelease(IApplicationCallback callback, String response, HashMap<String, Object> result, String email) {
        try {
            Logger.e(context, "ApplicationController - processRemittancesRelease ", response);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type listType = new TypeToken<ArrayList<ReleaseRemittance>>() {}.getType();
            ArrayList<ReleaseRemittance> response_remittances = gson.fromJson(response, listType);

            Integer couter = 0;
            for (ReleaseRemittance remittance : response_remittances) {
                // The remittance id comes inside serviceOrderId: the text is lowercased and c2c
                // removed before parsing, so "C2C1234" gives 1234. Long.valueOf throws
                // NumberFormatException for anything other than digits left over, and only
                // JsonSyntaxException is caught in this method.
                Long remittanceId = Long.valueOf(remittance.serviceOrderId.toLowerCase().replace("c2c", ""));
                ERemittance erRemittance = getRemittance(remittanceId);
                if (erRemittance != null) {
                    erRemittance.setStatus(Utils.UNASSIGNED_REMITTANCE);
                    erRemittance.setDistributorId(null);
                    erRemittance.setSelected(null);
                    erRemittance.setDelivery(null);

                    upRemittance(erRemittance);
                    couter++;

                    // getSession(email) is dereferenced directly, so the email must match a local
                    // distributor row.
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
     * Same connectivity dispatch for confirming delivery of a single remittance.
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

    /**
     * POSTs the ConfirmRemittance as JSON to URL_REMITTANCES_CONFIRMED, or an empty object if
     * conversion fails.
     */
    private void remittancesConfirmedRequest(IConnectivityController connectivityController, final HashMap<String, Object> result,
                                             final IApplicationCallback callback, final String token, final Long sessionId,
                                             ConfirmRemittance request) {

        Map<String, String> headerMap = new HashMap<>();
        Utils.AddValuesToHeaderMap(headerMap, context, token);

        JSONObject json = null;
        Gson gson = new Gson();
        try {
            json = new JSONObject(gson.toJson(request));
            Log.e(DatabaseController.class.getName(), "remittancesConfirmedRequest: " + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_REMITTANCES_CONFIRMED);

        // The local remittance id comes from ServiceOrderId with the uppercase C2C removed, so
        // "C2C1234" gives 1234. This runs inside the listener, so the parse happens only once a
        // successful reply arrives. Unlike the release path, nothing is lowercased first, so a
        // lowercase prefix is left in place and the parse throws.
        Response.Listener<String> listener = response -> processRemittancesConfirmed(callback, response, result, sessionId,
                Long.valueOf(request.ServiceOrderId.replace("C2C", "")));
        Response.ErrorListener errorListener = error -> processRequestError(error, result, callback);
        connectivityController.makeRequestJsonBody(Request.Method.POST, url, listener, errorListener, context,
                (json != null) ? json : new JSONObject(), loadCertificate(context), headerMap);
    }

    /**
     * Marks the local remittance confirmed, with a delivery time of now, when the reply is
     * accepted. A reply that parses as ConfirmRemittance counts as accepted; otherwise the body's
     * id from RemittanceServiceController.parseConfirmedId is compared with the expected id, a
     * match takes the same path and anything else reports 303 with a failed callback. The row must
     * match both remittance id and session; when none does, success is still reported.
     */
    private void processRemittancesConfirmed(IApplicationCallback callback, String response, HashMap<String, Object> result, Long sessionId, Long remittanceId) {
        Gson gson = new Gson();
        Type type = new TypeToken<ConfirmRemittance>() {}.getType();
        try {
            Logger.e(context, "ApplicationController - processRemittancesConfirmed ", response);
            // The parsed object is discarded; only whether parsing throws decides which branch
            // runs.
            gson.fromJson(response, type);
            ERemittance erRemittance = daoSession.getERemittanceDao().queryBuilder()
                    .where(ERemittanceDao.Properties.RemittanceID.eq(remittanceId),
                            ERemittanceDao.Properties.DistributorId.eq(sessionId))
                    .unique();

            if (erRemittance != null) {
                erRemittance.setStatus(Utils.CONFIRMED_REMITTANCE);
                erRemittance.setDelivery(new Date());
                daoSession.getERemittanceDao().update(erRemittance);

                cacheClear();

                Logger.e(context, "ApplicationController - processRemittancesConfirmed", "Confirmando Remesa. Distribuidor: " + sessionId + " RemittanceId: " + erRemittance.getRemittanceID()
                        + " Delivery date: " + erRemittance.getDelivery().toString());
            }
            result.put("code", 200);
            result.put("message", "La remesa ha sido confirmada.");
            callback.getSyncResult(true, result);
        } catch ( JsonSyntaxException e) {
            // The server may answer with just the confirmed remittance id
            if (remittanceId.equals(RemittanceServiceController.parseConfirmedId(response))) {

                ERemittance erRemittance = daoSession.getERemittanceDao().queryBuilder()
                        .where(ERemittanceDao.Properties.RemittanceID.eq(remittanceId),
                                ERemittanceDao.Properties.DistributorId.eq(sessionId))
                        .unique();

                if (erRemittance != null) {
                    erRemittance.setStatus(Utils.CONFIRMED_REMITTANCE);
                    erRemittance.setDelivery(new Date());
                    daoSession.getERemittanceDao().update(erRemittance);

                    cacheClear();

                    Logger.e(context, "ApplicationController - processRemittancesConfirmed", "Confirmando Remesa. Distribuidor: " + sessionId + " RemittanceId: " + erRemittance.getRemittanceID()
                            + " Delivery date: " + erRemittance.getDelivery().toString());
                }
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

// Obervaciones
    private void addObservationOrder(final IApplicationCallback callback, final String token, final Observation observation, final Long sessionID) {

        // Same connectivity dispatch for sending an observation on an order; sessionID only
        // reaches the log lines of the response handler.
        final HashMap<String, Object> result = new HashMap<>();

        final IConnectivityController connectivityController = manager.getConnectionController();
        if (connectivityController.isWifiAvailable(context)) {
            connectivityController.isInternetAvailable(new IInternetAvailable() {
                @Override
                public void onInternetAvailable() {
                    addObservationOderRequest(connectivityController, result, callback, token, sessionID, observation);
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

    /**
     * POSTs the Observation as JSON to URL_ADD_OBSERVATION_ORDER, or an empty object if conversion
     * fails; the observation also goes to the response handler for logging.
     */
    private void addObservationOderRequest(final IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, String token, final Long sessionID, final Observation observation) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        Gson gson = new Gson();
        JSONObject body = null;
        try {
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

    /**
     * Expects a list of Observation and checks the respuesta field of its first entry. Only the
     * exact text ok gives code 200; an empty list or any other answer gives code 500 with the
     * success flag still true, while a parse failure gives 500 with false.
     */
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
            if (!observ.isEmpty()) {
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

        // Same connectivity dispatch for sending a coordinate confirmation of an order.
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

    /**
     * POSTs the GeoConfirm as JSON to URL_ADD_GEOCONFIRM_ORDER, or an empty object if conversion
     * fails.
     */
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

    /**
     * Logs the reply and the sent parameters and reports code 200 whatever the body says; nothing
     * is parsed or stored.
     */
    private void processAddGeoConfirmOrder(IApplicationCallback callback, String response, HashMap<String, Object> result, Long sessionID, GeoConfirm geoConfirm) {
        Logger.e(context, "ApplicationController - processAddGeoConfirmOrder ", response);
        Logger.e(context, "ApplicationController - processAddGeoConfirmOrder","Agregando GeoConfirmacion a la Orden de entrega. Distribuidor: " + sessionID
                + " Body:" + response
                + " Parameters: " + new Gson().toJson(geoConfirm));
                    result.put("code", 200);
                    result.put("message", "Las coordenadas fueron guardadas.");
                    callback.getSyncResult(true, result);
    }


    // PhotoConfirmOrder
    private void addPhotoConfirmOrder(final IApplicationCallback callback, final String token, final PhotoConfirm photoConfirm, final Long sessionID) {

        // Same connectivity dispatch for uploading a photo that confirms an order.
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

    /**
     * Sends a multipart POST to URL_PHOTO_CONFIRMATION. Date, distributor and transaction pass
     * through String.valueOf, so a null field is sent as the text null, and the photo string goes
     * out unchanged as the file field.
     */
    private void addPhotoConfirmOderRequest(final IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, String token, final Long sessionID, final PhotoConfirm photoConfirm) {
            Map<String, String> headers = new HashMap<>();
            Utils.AddValuesToHeaderMap(headers, context, token);
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_PHOTO_CONFIRMATION);

        HashMap<String, String> params = new HashMap<>();
        params.put("fldate", String.valueOf(photoConfirm.date));
        params.put("distributorId", String.valueOf(photoConfirm.fldiddistribuidor));
        params.put("transactionId", String.valueOf(photoConfirm.fldTransaction));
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

    /**
     * Reports code 200 for any reply; the reply and the serialized PhotoConfirm only go to the
     * log.
     */
    private void processAddPhotoConfirmOrder(IApplicationCallback callback, String response, HashMap<String, Object> result, Long sessionID, PhotoConfirm photoConfirm) {
        Logger.e(context, "ApplicationController - processAddPhotoConfirmOrder ", response);
        Logger.e(context, "ApplicationController - processAddPhotoConfirmOrder","Agregando foto confirmacion a la Orden de entrega. Distribuidor: " + sessionID
                + " Body:" + response
                + " Parameters: " + new Gson().toJson(photoConfirm));
        result.put("code", 200);
        result.put("message", "La fotografía fue guardada.");
        callback.getSyncResult(true, result);
    }


    /**
     * Same connectivity dispatch; userId is the remittance distributor id, as text, whose server
     * bank records replace the local copies.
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

    /**
     * POSTs the BankParameter as JSON to URL_BANK_OPERATIONS, or an empty object if conversion
     * fails.
     */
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

    /**
     * Rebuilds the local copy of this distributor's server bank records. The reply is parsed
     * first, so a malformed body keeps the old rows; then every local record for userId and its
     * service orders are deleted, and each returned record is inserted followed by its service
     * orders. The local running ledger used by insertOrUpdateBank is not touched here.
     */
    private void processBankOperations(IApplicationCallback callback, String response, String userId, BankParameter bankParameter, HashMap<String, Object> result) {
        Log.e(DatabaseController.class.getName(), "processBankOperations: " + response);
        try {
            Logger.e(context, "ApplicationController - processBankOperations ", response);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            Type type = new TypeToken<ArrayList<BankZalmerel>>() {
            }.getType();

            ArrayList<BankZalmerel> bankZalmerelList = gson.fromJson(response, type);

            deleteMyBanZalmerelOperationLocal(userId);

            for (BankZalmerel bankZalmerel : bankZalmerelList) {
                EBankZalmerel eBankZalmerel = new EBankZalmerel();
                eBankZalmerel.setCurrency(bankZalmerel.currency);
                eBankZalmerel.setPaymentAmount(bankZalmerel.paymentAmount);
                eBankZalmerel.setPaymentDate(bankZalmerel.paymentDate);
                eBankZalmerel.setPaymentFee(null);
                eBankZalmerel.setPaymentFinal(bankZalmerel.paymentFinal);
                eBankZalmerel.setPaymentInitialAmount(bankZalmerel.paymentInitialAmount);
                // Records with paymentType 1 get the constant paymentReview text Remesa, other
                // types keep the server's value, and the fee is stored as null.
                eBankZalmerel.setPaymentReview(bankZalmerel.paymentType == 1? "Remesa": bankZalmerel.paymentReview);
                eBankZalmerel.setPaymentType(bankZalmerel.paymentType);
                eBankZalmerel.setRemittanceDistributor(bankZalmerel.remittanceDistributor);
                eBankZalmerel.setFldPaymentNumber(bankZalmerel.fldPaymentNumber);
                daoSession.getEBankZalmerelDao().insert(eBankZalmerel);
                Logger.e(context, "ApplicationController - processBankOperations ", "Banco ZALMEREL. Distribuidor: " + bankZalmerel.remittanceDistributor
                                + " Payment Number:" + bankZalmerel.fldPaymentNumber
                                + " Amount: " + bankZalmerel.paymentAmount
                                + "   Initial Amount: " + bankZalmerel.paymentInitialAmount
                                + " Final: " + bankZalmerel.paymentFinal
                                + " Payment date: " + bankZalmerel.paymentDate);
                // A record whose servicesOrders list is null is stored without any service orders.
                if (bankZalmerel.servicesOrders != null) {
                    for (ServicesOrders servicesOrders : bankZalmerel.servicesOrders) {
                        EServiceOrder eServiceOrder = new EServiceOrder();
                        eServiceOrder.setFldServiceOrderID(servicesOrders.fldServiceOrderID);
                        eServiceOrder.setFlddistamount(servicesOrders.flddistamount);
                        eServiceOrder.setFldFee(servicesOrders.fldFee);
                        eServiceOrder.setFldPaymentNumber(servicesOrders.fldPaymentNumber);
                        eServiceOrder.setFulltotalcuc(servicesOrders.fulltotalcuc);
                        // A null conciliation amount is stored as 0.0.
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

    /**
     * Deletes every local server-bank record whose remittance distributor equals userID parsed
     * with Long.valueOf, first deleting the service orders that share each record's payment
     * number; records without a payment number are removed on their own. A non-numeric userID
     * throws NumberFormatException.
     */
    private void deleteMyBanZalmerelOperationLocal(String userID) {
        List<EBankZalmerel> lis = daoSession.getEBankZalmerelDao().queryBuilder().where(EBankZalmerelDao.Properties.RemittanceDistributor.eq(Long.valueOf(userID))).list();

        for (EBankZalmerel eBankZalmerel : lis) {
            if (eBankZalmerel.getFldPaymentNumber() != null) {
                List<EServiceOrder> serviceOrders = daoSession.getEServiceOrderDao().queryBuilder().where(EServiceOrderDao.Properties.FldPaymentNumber.eq(eBankZalmerel.getFldPaymentNumber())).list();

                for (EServiceOrder serviceOrder : serviceOrders) {
                    daoSession.getEServiceOrderDao().delete(serviceOrder);
                }

            }
            daoSession.getEBankZalmerelDao().delete(eBankZalmerel);
        }
    }

    /**
     * Same connectivity dispatch for the list of remitters, whose names processTransferV2Money
     * later writes onto transfer rows.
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

    /**
     * GETs URL_REMITTANCE_USERS with the token and an empty JSON body.
     */
    private void remittancesUserRequest(final IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, String token) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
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

    /**
     * Replaces the whole remitter table with the reply: each provider is inserted with its
     * provider id as primary key and its name. A body that does not parse goes through
     * appValidation, and otherwise gives code 500 with a fixed message.
     */
    private void processRemittancesUser(final IApplicationCallback callback, String response, final HashMap<String, Object> result) {
        try {

            Logger.e(context, "ApplicationController - processRemittancesUser ", response);

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<RemittancesUser>>() {
            }.getType();
            List<RemittancesUser> list = gson.fromJson(response, type);

            // The table is cleared only after the parse succeeds, so a malformed reply leaves the
            // previous list in place.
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
     * Same connectivity dispatch for a balance transfer; the email names the local distributor
     * whose ledger receives the debit.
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
     * POSTs the BalanceOperationV2 as JSON to URL_TRANSFER_V2, or an empty object if conversion
     * fails.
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
     * Appends a debit row of operation type 0 to the local ledger, starting from the newest row's
     * end amount: a newest end of 135.0 and a transfer of 30.0 give start 135.0, amount -30.0, end
     * 105.0. The row's email field holds the name of the remitter whose id equals
     * balanceOperation.ID, or " Indefinido" with its leading space when none matches. A reply that
     * fails the numeric check goes through appValidation.
     */
    private void processTransferV2Money(final IApplicationCallback callback, String response, final String email, final BalanceOperationV2 balanceOperation, final HashMap<String, Object> result) {
        try {

            Logger.e(context, "ApplicationController - processTransferV2Money ", response);
            Log.e(DatabaseController.class.getName(), "processTransferV2Money: " + response);

            // The response must be numeric; otherwise it is handled as an error below.
            Double.parseDouble(response);
            EDistributor distributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Email.eq(email)).unique();
            if (distributor == null) {

                Logger.e(context, "ApplicationController - processTransferV2Money", "Distribuidor invalido: " + email);

                result.put("code", 500);
                result.put("message", "Distribuidor invalido.");
                callback.getSyncResult(false, result);
                return;
            }

            EBank tmp = getLastBank();

            if (tmp != null) {
                Logger.e(context, "ApplicationController - processTransferV2Money", "Operacion Banco Local: " +
                        "Distribuidor: " + distributor.getId() +
                        "Record Before, RemittanceId: " + tmp.getRemittanceId() +
                        "Initial amount: " + tmp.getStartAmount() + " Amount: " + tmp.getAmount() + " End Amount: " + tmp.getEndAmount());
            }

            ERemittancesUser remittancesUser = daoSession.getERemittancesUserDao().queryBuilder().where(ERemittancesUserDao.Properties.Id.eq(balanceOperation.ID)).unique();

            EBank bank = new EBank();
            // doubleValue unboxes the previous end amount; an empty ledger starts this row at 0.0.
            bank.setStartAmount(tmp != null ? tmp.getEndAmount().doubleValue() : 0.0);
            bank.setAmount(balanceOperation.Amount * -1);
            bank.setEndAmount(bank.getStartAmount() + (balanceOperation.Amount * -1));
            bank.setMessage(balanceOperation.Reason);
            bank.setCreated(new Date());
            bank.setEmail(remittancesUser != null ? remittancesUser.getName() : " Indefinido");
            bank.setUser(email);
            bank.setOperationType(0);
            // Inserted through the DAO directly; addBank performs the same insert.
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
     * Same connectivity dispatch for recovering the orders inside a date range.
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

    /**
     * POSTs the DateRange as JSON to URL_RETRIEVE_ORDER, or an empty object if conversion fails.
     */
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
     * Upserts each returned order for sessionId, much as insertOrUpdateOrder does, when the
     * session's distributor row exists; otherwise nothing is stored and count is 0 with a 200
     * callback. Payment type, phone, courier and partial orders are not set on the new entity
     * here, unlike in insertOrUpdateOrder.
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


            EDistributor distributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Id.eq(sessionId)).unique();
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
                    // auditDate is scaled by 1000 into milliseconds, so 90 becomes 90000.
                    EOrder.setReview(order.auditDate == null ? null : new Date(Long.valueOf(order.auditDate) * 1000));
                    EOrder.setObservationCount(order.observationCount);
                    EOrder.setNote(order.note == null ? "" : order.note);
                    EOrder.setOrderReposition(order.order_reposition);

                    EOrder.setIdDeliveryAddresses(order.idDeliveryAddress);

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

                    // An existing row lends its primary key, so the update overwrites that row in
                    // place.
                    if (eTmp == null) {
                        daoSession.getEOrderDao().insert(EOrder);
                    } else {
                        EOrder.setId(eTmp.getId());
                        daoSession.getEOrderDao().update(EOrder);
                    }

                    Logger.e(context, "ApplicationController - processRetrieveOrder", "Operacion Banco Local Insertar: " +
                            "Distribuidor: " + sessionId + "OrderId: " + order.transationId + " Status: " + order.status);

                    counter = counter + 1;

                }

                cacheClear();
            }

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

    /**
     * Same connectivity dispatch for registering an account; no token is involved in this chain.
     */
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
     * POSTs the SendBodyDTO as JSON to URL_SEND_REGISTER with headers built without a token. If
     * conversion fails, jsonObject stays null and is passed on as null, unlike the methods that
     * fall back to an empty object.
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

        connectivityController.makeRequestJsonBody(Request.Method.POST, mRequestURL, listener, errorListener, context, jsonObject, loadCertificate(context), mHeaders);
    }

    /**
     * Reports code 200 with a fixed message for any reply; the body is ignored.
     */
    private void processSendRegister(final IApplicationCallback callback, String response, final HashMap<String, Object> result) {
        result.put("code", 200);
        result.put("message", "Register Ok");
        callback.getSyncResult(true, result);
    }

    /**
     * Same connectivity dispatch for uploading the given multipart fields.
     */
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
     * Sends the caller's params unchanged as a multipart POST to URL_GPX.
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
     * Returns the raw reply under "result", where most handlers in this class use "body".
     */
    private void processGpx(final IApplicationCallback callback, final HashMap<String, Object> result, String response) {
        result.put("code", 200);
        result.put("result", response);
        callback.getSyncResult(true, result);
    }

    /**
     * Same connectivity dispatch, except that callback is checked for null in the three failure
     * branches; the success and request-error paths call it without a check.
     */
    private void mobileAccessControlService(final IApplicationCallback callback, final String token) {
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

    /**
     * POSTs an empty JSON object to URL_MobileAccessControl with the token, so the logged body is
     * {}.
     */
    private void mobileAccessControlRequest(IConnectivityController connectivityController, final HashMap<String, Object> result,
                                            final IApplicationCallback callback, String token) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        JSONObject body = new JSONObject();
        Log.e(DatabaseController.class.getName(), body.toString());
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_MobileAccessControl);
        Log.e(DatabaseController.class.getName(), url);
        Response.Listener<String> onSuccess = response -> processMobileAccessControl(callback, response, result);
        Response.ErrorListener onError = error -> processRequestError(error, result, callback);
        connectivityController.makeRequestJsonBody(Request.Method.POST, url, onSuccess, onError, context, body, loadCertificate(context), headers);
    }

    /**
     * Passes the raw reply through under "body" with code 200 and no message key.
     */
    private void processMobileAccessControl(IApplicationCallback callback, String response, HashMap<String, Object> result) {
        result.put("code", 200);
        result.put("body", response);
        callback.getSyncResult(true, result);
    }

    /**
     * Same null-checked dispatch as mobileAccessControlService for pushing one location to the
     * server.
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

    /**
     * Sends a PUT to URL_UPDATE_CURRENT_POSITION with every value turned into a string, so active
     * true and longitude 1.5 are sent as "true" and "1.5". The latitude key is spelled latitud,
     * and location must be non-null because its getters are called directly.
     */
    private void sendMyCurrentLocationRequest(IConnectivityController connectivityController, final HashMap<String, Object> result,
                                              final IApplicationCallback callback, String token, final Location location,
                                              final Boolean active, final Long distributorId) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("coordActive", String.valueOf(active));
            body.put("idDistributor", String.valueOf(distributorId));
            body.put("longitude", String.valueOf(location.getLongitude()));
            body.put("latitud", String.valueOf(location.getLatitude()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(DatabaseController.class.getName(), body.toString());
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_UPDATE_CURRENT_POSITION);
        Log.e(DatabaseController.class.getName(), url);
        Response.Listener<String> onSuccess = response -> processMyCurrentLocation(callback, response, result);
        Response.ErrorListener onError = error -> processRequestError(error, result, callback);
        connectivityController.makeRequestJsonBody(Request.Method.PUT, url, onSuccess, onError, context, body, loadCertificate(context), headers);
    }

    /**
     * Logs the reply and passes it through under "body" with code 200.
     */
    private void processMyCurrentLocation(IApplicationCallback callback, String response, HashMap<String, Object> result) {
        Log.e(DatabaseController.class.getName(), "processMyCurrentLocation: " + response);
        result.put("code", 200);
        result.put("body", response);
        callback.getSyncResult(true, result);
    }

    /**
     * Same null-checked dispatch for the road-snapping request, which goes to an external roads
     * API rather than the app server.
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

    /**
     * Builds the query from the roads API base and snap path plus path and interpolate parameters;
     * locations is inserted as given, with no URL encoding here, and the Boolean prints as true,
     * false or null. Headers are an empty map.
     */
    private void snapToRoadRequest(IConnectivityController connectivityController, final HashMap<String, Object> result,
                                   final IApplicationCallback callback, final String locations, final Boolean interpolation, final String key) {
        String url = context.getString(R.string.URL_SERVER_API_GOOGLE_ROADS) + context.getString(R.string.URL_ROADS_SNAP_TO_ROADS);
        url += "?path=" + locations + "&interpolate=" + interpolation;
        // The API key is appended after logging so it never reaches the log
        Log.e(DatabaseController.class.getName(), url);
        url += "&key=" + key;
        connectivityController.makeRequestJsonBody(Request.Method.GET, url,
                response -> processSnapToRoad(callback, response, result),
                error -> processRequestError(error, result, callback),
                context,
                new JSONObject(),
                loadCertificate(context),
                new HashMap<>());
    }

    /**
     * Logs the reply and returns it raw under "body" with code 200.
     */
    private void processSnapToRoad(IApplicationCallback callback, String response, HashMap<String, Object> result) {
        Log.e(DatabaseController.class.getName(), "processSnapToRoad: " + response);
        result.put("code", 200);
        result.put("body", response);
        callback.getSyncResult(true, result);
    }

    /**
     * Same null-checked dispatch; distributorId goes into the URL while sessionId is the local row
     * whose orders are reconciled.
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

    /**
     * POSTs the DOrderIds as JSON to URL_SERVER plus the literal path
     * api/distributor/ordersByArray/ followed by distributorId. A failed conversion leaves the
     * body null, and null is passed on.
     */
    private void ordersByArrayRequest(IConnectivityController connectivityController, final HashMap<String, Object> result, final IApplicationCallback callback, String token, Long distributorId, DOrderIds ids, final Long sessionId) {
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(new Gson().toJson(ids));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = context.getString(R.string.URL_SERVER) + "api/distributor/ordersByArray/" + distributorId;
        Response.Listener<String> onSuccess = response -> processOrdersByArray(callback, response, sessionId);
        Response.ErrorListener onError = error -> processRequestError(error, result, callback);
        connectivityController.makeRequestJsonBody(Request.Method.POST, url, onSuccess, onError, context, jsonObject, loadCertificate(context), headers);
    }

    /**
     * Reconciles local order ownership with the server's answer; orders absent from the reply are
     * left alone. Each returned order with a local row gets the server state, and its stored owner
     * is compared with the server's. With local id 434 and server distributor id 12: a row under
     * 12 that the server assigns to 12 moves to 434; a row under 434 that the server assigns to 12
     * is kept; a row under 434 that the server assigns to 99 is deleted, as is any other mismatch.
     */
    private void processOrdersByArray(IApplicationCallback callback, String response, Long sessionId) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Order>>() {
            }.getType();
            ArrayList<Order> ordersList = gson.fromJson(response, type);
            IDistributor session = getSession(sessionId);
            for (Order e : ordersList) {
                EOrder eOrder = getOrder(e.transationId, sessionId);
                if (eOrder != null) {
                    eOrder.setState(e.status);
                    if (eOrder.getDistributorId().equals(e.distributorId)) {
                        eOrder.setDistributorId(sessionId);
                        daoSession.getEOrderDao().update(eOrder);
                    } else {
                        if (eOrder.getDistributorId().equals(sessionId)) {
                            if (session.getDistributor().equals(e.distributorId)) {
                                daoSession.getEOrderDao().update(eOrder);
                            } else {
                                daoSession.getEOrderDao().delete(eOrder);
                            }
                        } else {
                            daoSession.getEOrderDao().delete(eOrder);
                        }
                    }
                }
            }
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
     * Same null-checked dispatch for approving a set of delivery addresses.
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

    /**
     * Wraps the distributor id and address ids in an Addresses object, serializes it to JSON and
     * POSTs it to URL_CONFIRM_DELIVERY_ADDRESSES; a failed conversion sends null.
     */
    private void confirmDeliveryAddresses(IConnectivityController connectivityController,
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
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_CONFIRM_DELIVERY_ADDRESSES);
        Response.Listener<String> onSuccess = response -> processConfirmDeliveryAddresses(callback, response);
        Response.ErrorListener onError = error -> processRequestError(error, result, callback);
        connectivityController.makeRequestJsonBody(Request.Method.POST, url, onSuccess, onError, context, jsonObject, loadCertificate(context), headers);
    }

    /**
     * Reports code 200 with an empty message for any reply; the response body is not read.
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
     * Same null-checked dispatch as confirmDeliveryAddressesService, aimed at the rejection
     * endpoint.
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

    /**
     * Builds the same Addresses body as confirmDeliveryAddresses and POSTs it to
     * URL_NOT_APPROVAL_DELIVERY_ADDRESSES.
     */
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
     * Reports code 200 with an empty message without reading the reply.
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

    /**
     * Same null-checked dispatch; asks for the server state of the given orders without changing
     * any local row.
     */
    private void ordersStatusService(IApplicationCallback callback, String token, Long distributorGreenrobotId, DOrderIds distributorOrderIds){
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

    /**
     * Uses the same ordersByArray endpoint and body as ordersByArrayRequest; only the response
     * handling differs.
     */
    private void ordersStatusRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String token, Long distributorGreenrobotId, DOrderIds distributorOrderIds){
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);

        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject(new Gson().toJson(distributorOrderIds));
        }catch(JSONException e){
            e.printStackTrace();
        }
        String api = context.getString(R.string.URL_SERVER)+"api/distributor/ordersByArray/"+distributorGreenrobotId;
        com.android.volley.Response.Listener<String> responseListener = response -> processOrdersStatus(callback, response);
        com.android.volley.Response.ErrorListener responseErrorListener = error -> processRequestError(error, result, callback);


        connectivityController.makeRequestJsonBody(Request.Method.POST, api, responseListener, responseErrorListener, context, jsonObject, loadCertificate(context), headers);
    }

    /**
     * Returns the parsed Order list under "body" with code 200 and writes nothing locally, unlike
     * processOrdersByArray.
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
     * Counts local rows whose Sync flag is true across four tables. Orders and order annotations
     * are counted under both the local id and the session's server distributor id; remittance
     * annotations and remittances only under the local id. For example, 2 orders, 1 order
     * annotation, 0 remittance annotations and 3 remittances give 6. A failure in a second-id
     * query is swallowed, and that part adds nothing.
     */
    private Integer getPending(Long distributorGreenrobotId){
        IDistributor distributor = getSession(distributorGreenrobotId);
        Integer orders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.Sync.eq(true), EOrderDao.Properties.DistributorId.eq(distributorGreenrobotId)).list().size();
        if(distributor != null){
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
     * Builds the upload queue as maps with id, entity_id, type, entity and action keys, in this
     * order: order annotations, remittance annotations, orders, remittances. Annotations whose
     * order or remittance id is 0 are not queued but deleted, one transaction per table, so
     * calling this method changes the database.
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
            // An annotation type other than the four handled below leaves its map without an
            // action key.
            if(en.getOrderId() == 0){
                annotationOrMigrated.add(en.getId());
            }else{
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
        }
        if(!annotationOrMigrated.isEmpty()){
            daoSession.getEAnnotationOrderDao().deleteByKeyInTx(annotationOrMigrated);
        }


        List<EAnnotationRemittance> annotationRemittanceList = daoSession.getEAnnotationRemittanceDao().queryBuilder().where(EAnnotationRemittanceDao.Properties.Sync.eq(true), EAnnotationRemittanceDao.Properties.UserId.eq(distributorGreenrobotId)).list();
        List<String> annotationRemMigrated = new ArrayList<>();
        for(EAnnotationRemittance en : annotationRemittanceList){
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
            // Orders use their transaction id as both id and entity_id; remittances below do the
            // same with the remittance id.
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
     * Builds the same annotation maps as getPendingOrderSync for one order's pending annotations
     * only, and deletes nothing; an order id of 0 is queried like any other.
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
     * Counts orders in ASSIGNED_ORDER state under the local id plus, when the session row exists,
     * under its server distributor id.
     */
    private Long getDeliveryVoucher(Long distributorId){
        IDistributor distributor = getSession(distributorId);
        Long vouchers = (long) daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributorId), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER)).list().size();
        if(distributor != null){
            vouchers += daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER)).list().size();
        }
        return vouchers;
    }

    /**
     * Counts remittances in ASSIGNED_REMITTANCE state owned by the local id only.
     */
    private Long getRemittances(Long distributorId){
        Long remittances = (long) daoSession.getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.DistributorId.eq(distributorId), ERemittanceDao.Properties.Status.eq(Utils.ASSIGNED_REMITTANCE)).list().size();
        return remittances;
    }

    /**
     * Stores the last sync time on the local distributor row, if it exists, and clears the cache
     * so later reads see it.
     */
    private void upSyncLastDate(Date syncDate, Long distributorGreenrobotId){
        EDistributor distributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Id.eq(distributorGreenrobotId)).unique();
        if(distributor!=null){
            distributor.setSyncLastDate(syncDate);
            daoSession.getEDistributorDao().update(distributor);
            cacheClear();
        }
    }

    /**
     * Writes the given distributor row back and returns true.
     */
    private Boolean upDistributor(EDistributor distributor){
        daoSession.getEDistributorDao().update(distributor);
        return true;
    }

    /**
     * Loads the local distributor row by id through a query; null when absent. Its getDistributor
     * value is the server distributor id that many queries below add as a second owner.
     */
    private IDistributor getSession(Long sessionId){
        IDistributor distributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Id.eq(sessionId)).unique();
        return distributor;
    }

    /**
     * Same lookup by email; processRemittancesRelease dereferences the result directly.
     */
    private IDistributor getSession(String email){
        IDistributor distributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Email.eq(email)).unique();
        return distributor;
    }

    /**
     * Ends the session on the row with this id and stores -1 as the current session id; false
     * means no row had that id and nothing changed.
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
     * Lists every distributor row whose session flag is set; processLogin sets the flag and
     * closedSession clears it.
     */
    private List<EDistributor> sessionOpened(){
        List<EDistributor> distributors = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Session.eq(true)).list();
        return distributors;
    }

    /**
     * Reads the expense reports stored for one local distributor id.
     */
    private List<EExpenseReport> getExpenseReport(Long distributorGId){
        List<EExpenseReport> expenseReports = daoSession.getEExpenseReportDao().queryBuilder().where(EExpenseReportDao.Properties.DistributorId.eq(distributorGId)).list();
        return expenseReports;
    }

    /**
     * Reads the transfers stored for one local distributor id.
     */
    private List<ETransfer> getTransfer(Long distributorGId){
        List<ETransfer> transfers = daoSession.getETransferDao().queryBuilder().where(ETransferDao.Properties.DistributorId.eq(distributorGId)).list();
        return transfers;
    }

    /**
     * Deletes one expense report by its string primary key.
     */
    private void removeExpenseReport(String expenseReportId){
        daoSession.getEExpenseReportDao().deleteByKey(expenseReportId);
    }

    /**
     * Deletes one transfer by its string primary key.
     */
    private void removeTransfer(String transferId){
        daoSession.getETransferDao().deleteByKey(transferId);
    }

    /**
     * Lists the session's orders in one municipality, matched exactly, under both owner ids;
     * ORDER_HISTORY skips the state filter. Each query sorts by shipping date, but the final sort
     * by transaction id decides the returned order.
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

        Collections.sort(orderList, (lhs, rhs) -> lhs.getTransationID().compareTo(rhs.getTransationID()));


        return orderList;
    }

    /**
     * Returns one Date per calendar day that has orders: shipping dates when filter is 0, dispatch
     * dates otherwise; ORDER_HISTORY skips the state filter. Days are compared as yyyy-MM-dd text,
     * so orders at 09:00 and 17:30 on the same day give one entry, the Date of whichever comes
     * first. The result keeps the newest-first order of the local-id rows followed by the
     * server-id rows and is not sorted again.
     */
    private List<Date> getGroupDate(Long distributor, Long state, Integer filter) {
        List<EOrder> eOrders;
        IDistributor u = getSession(distributor);
        if (filter == 0) {
            if (state.equals(Utils.ORDER_HISTORY))
                eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor)).orderDesc(EOrderDao.Properties.Shipping).build().list();
            else
                eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor), EOrderDao.Properties.State.eq(state)).orderDesc(EOrderDao.Properties.Shipping).build().list();
            if (u != null) {
                if (state.equals(Utils.ORDER_HISTORY))
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor())).orderDesc(EOrderDao.Properties.Shipping).build().list());
                else
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor()), EOrderDao.Properties.State.eq(state)).orderDesc(EOrderDao.Properties.Shipping).build().list());
            }
        } else {
            if (state.equals(Utils.ORDER_HISTORY))
                eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor)).orderDesc(EOrderDao.Properties.Dispatch).build().list();
            else
                eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor), EOrderDao.Properties.State.eq(state)).orderDesc(EOrderDao.Properties.Dispatch).build().list();
            if (u != null) {
                if (state.equals(Utils.ORDER_HISTORY))
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor())).orderDesc(EOrderDao.Properties.Dispatch).build().list());
                else
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor()), EOrderDao.Properties.State.eq(state)).orderDesc(EOrderDao.Properties.Dispatch).build().list());
            }
        }
        List<Date> dates = new ArrayList<>();
        List<String> index = new ArrayList<>();
        for (EOrder eOrder : eOrders) {
            if (index.indexOf(DateFormat.format("yyyy-MM-dd", (filter == 0 ? eOrder.getShipping() : eOrder.getDispatch())).toString()) == -1) {
                index.add(DateFormat.format("yyyy-MM-dd", (filter == 0 ? eOrder.getShipping() : eOrder.getDispatch())).toString());
                dates.add(filter == 0 ? eOrder.getShipping() : eOrder.getDispatch());
            }
        }
        return dates;
    }


    /**
     * Returns one (province, municipality) pair per municipality name compared case-insensitively,
     * so Centro and centro give one pair with the first spelling seen. Pairs are then sorted by
     * municipality with a case-sensitive compareTo; ORDER_HISTORY skips the state filter.
     */
    private List<Pair<String, String>> getGroupMunicipality(Long distributor, Long state) {
        List<EOrder> eOrders;
        IDistributor u = getSession(distributor);
        if (state.equals(Utils.ORDER_HISTORY)) {
            eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor)).build().list();
            if (u != null) {
                eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor())).build().list());
            }
        } else {
            eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor), EOrderDao.Properties.State.eq(state)).build().list();
            if (u != null) {
                eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor()), EOrderDao.Properties.State.eq(state)).build().list());
            }
        }
        List<Pair<String, String>> pairs = new ArrayList<>();
        List<String> index = new ArrayList<>();
        for (EOrder eo : eOrders) {
            if (index.indexOf(eo.getMunicipalityName().toLowerCase()) == -1) {
                index.add(eo.getMunicipalityName().toLowerCase());
                pairs.add(Pair.create(eo.getProvinceName(), eo.getMunicipalityName()));
            }
        }
        Collections.sort(pairs, (o1, o2) -> o1.second.compareTo(o2.second));
        return pairs;
    }


    /**
     * Same grouping as the two-argument version, limited to one dispatch id.
     */
    private List<Pair<String, String>> getGroupMunicipality(Long distributor, Long state, Long dispatch) {
        List<EOrder> eOrders;
        IDistributor u = getSession(distributor);
        if (state.equals(Utils.ORDER_HISTORY)) {
            eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor), EOrderDao.Properties.IdDispatch.eq(dispatch)).build().list();
            if (u != null) {
                eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatch)).build().list());
            }
        } else {
            eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.IdDispatch.eq(dispatch)).build().list();
            if (u != null) {
                eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor()), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.IdDispatch.eq(dispatch)).build().list());
            }
        }
        List<Pair<String, String>> pairs = new ArrayList<>();
        List<String> index = new ArrayList<>();
        for (EOrder eo : eOrders) {
            if (index.indexOf(eo.getMunicipalityName().toLowerCase()) == -1) {
                index.add(eo.getMunicipalityName().toLowerCase());
                pairs.add(Pair.create(eo.getProvinceName(), eo.getMunicipalityName()));
            }
        }
        Collections.sort(pairs, (p1, p2) -> p1.second.compareTo(p2.second));
        return pairs;
    }

    /**
     * Same day grouping as getGroupDate, but the state filter always applies, with no
     * ORDER_HISTORY branch, and only orders whose lat and lng are both non-null and non-empty
     * count.
     */
    private List<Date> getGroupDateLatLng(Long distributor, Long state, Integer filter) {
        List<EOrder> eOrders;
        IDistributor u = getSession(distributor);
        if (filter == 0) {
            eOrders = daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.DistributorId.eq(distributor),
                    EOrderDao.Properties.State.eq(state),
                    EOrderDao.Properties.Lat.isNotNull(),
                    EOrderDao.Properties.Lat.notEq(""),
                    EOrderDao.Properties.Lng.isNotNull(),
                    EOrderDao.Properties.Lng.notEq("")
            ).orderDesc(EOrderDao.Properties.Shipping).build().list();
            if (u != null) {
                eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                        EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                        EOrderDao.Properties.State.eq(state),
                        EOrderDao.Properties.Lat.isNotNull(),
                        EOrderDao.Properties.Lat.notEq(""),
                        EOrderDao.Properties.Lng.isNotNull(),
                        EOrderDao.Properties.Lng.notEq("")
                ).orderDesc(EOrderDao.Properties.Shipping).build().list());
            }
        } else {
            eOrders = daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.DistributorId.eq(distributor),
                    EOrderDao.Properties.State.eq(state),
                    EOrderDao.Properties.Lat.isNotNull(),
                    EOrderDao.Properties.Lat.notEq(""),
                    EOrderDao.Properties.Lng.isNotNull(),
                    EOrderDao.Properties.Lng.notEq("")
            ).orderDesc(EOrderDao.Properties.Dispatch).build().list();
            if (u != null) {
                eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                        EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                        EOrderDao.Properties.State.eq(state),
                        EOrderDao.Properties.Lat.isNotNull(),
                        EOrderDao.Properties.Lat.notEq(""),
                        EOrderDao.Properties.Lng.isNotNull(),
                        EOrderDao.Properties.Lng.notEq("")
                ).orderDesc(EOrderDao.Properties.Dispatch).build().list());
            }
        }
        List<Date> dates = new ArrayList<>();
        List<String> index = new ArrayList<>();
        for (EOrder eOrder : eOrders) {
            if (index.indexOf(DateFormat.format("yyyy-MM-dd", (filter == 0 ? eOrder.getShipping() : eOrder.getDispatch())).toString()) == -1) {
                index.add(DateFormat.format("yyyy-MM-dd", (filter == 0 ? eOrder.getShipping() : eOrder.getDispatch())).toString());
                dates.add(filter == 0 ? eOrder.getShipping() : eOrder.getDispatch());
            }
        }
        return dates;
    }

    /**
     * Lists orders whose shipping date (filter 0) or dispatch date (other filters) falls between
     * Utils.startDate and Utils.endDate of the given date, both bounds inclusive; ORDER_HISTORY
     * skips the state filter. The final sort by transaction id replaces the municipality ordering
     * of the queries.
     */
    private List<EOrder> getOrders(Long distributor, Long state, Date date, Integer filter) {
        List<EOrder> eOrders;
        IDistributor u = getSession(distributor);
        if (filter == 0) {
            if (state.equals(Utils.ORDER_HISTORY)) {
                eOrders = daoSession.getEOrderDao().queryBuilder().where(
                        EOrderDao.Properties.DistributorId.eq(distributor),
                        EOrderDao.Properties.Shipping.ge(Utils.startDate(date)),
                        EOrderDao.Properties.Shipping.le(Utils.endDate(date))
                ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list();
                if (u != null) {
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                            EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                            EOrderDao.Properties.Shipping.ge(Utils.startDate(date)),
                            EOrderDao.Properties.Shipping.le(Utils.endDate(date))
                    ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list());
                }
            } else {
                eOrders = daoSession.getEOrderDao().queryBuilder().where(
                        EOrderDao.Properties.DistributorId.eq(distributor),
                        EOrderDao.Properties.State.eq(state),
                        EOrderDao.Properties.Shipping.ge(Utils.startDate(date)),
                        EOrderDao.Properties.Shipping.le(Utils.endDate(date))
                ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list();
                if (u != null) {
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                            EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                            EOrderDao.Properties.State.eq(state),
                            EOrderDao.Properties.Shipping.ge(Utils.startDate(date)),
                            EOrderDao.Properties.Shipping.le(Utils.endDate(date))
                    ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list());
                }
            }
        } else {
            if (state.equals(Utils.ORDER_HISTORY)) {
                eOrders = daoSession.getEOrderDao().queryBuilder().where(
                        EOrderDao.Properties.DistributorId.eq(distributor),
                        EOrderDao.Properties.Dispatch.ge(Utils.startDate(date)),
                        EOrderDao.Properties.Dispatch.le(Utils.endDate(date))
                ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list();
                if (u != null) {
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                            EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                            EOrderDao.Properties.Dispatch.ge(Utils.startDate(date)),
                            EOrderDao.Properties.Dispatch.le(Utils.endDate(date))
                    ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list());
                }
            } else {
                eOrders = daoSession.getEOrderDao().queryBuilder().where(
                        EOrderDao.Properties.DistributorId.eq(distributor),
                        EOrderDao.Properties.State.eq(state),
                        EOrderDao.Properties.Dispatch.ge(Utils.startDate(date)),
                        EOrderDao.Properties.Dispatch.le(Utils.endDate(date))
                ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list();
                if (u != null) {
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                            EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                            EOrderDao.Properties.State.eq(state),
                            EOrderDao.Properties.Dispatch.ge(Utils.startDate(date)),
                            EOrderDao.Properties.Dispatch.le(Utils.endDate(date))
                    ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list());
                }
            }
        }
        Collections.sort(eOrders, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return eOrders;
    }

    /**
     * Returns orders whose shipping date equals date exactly, not merely within its day, and that
     * have no usable position: lat or lng null or empty. The result is sorted by transaction id.
     */
    private List<EOrder> getOrdersUnConfirm(Long distributor, Long state, Date date) {
        List<EOrder> eOrders = daoSession.getEOrderDao().queryBuilder().where(
                EOrderDao.Properties.DistributorId.eq(distributor),
                EOrderDao.Properties.State.eq(state),
                EOrderDao.Properties.Shipping.eq(date)
        ).orderAsc(EOrderDao.Properties.DeliveryOrder).build().list();
        IDistributor d = getSession(distributor);
        if (d != null) {
            eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.DistributorId.eq(d.getDistributor()),
                    EOrderDao.Properties.State.eq(state),
                    EOrderDao.Properties.Shipping.eq(date)
            ).orderAsc(EOrderDao.Properties.DeliveryOrder).build().list());
        }
        List<EOrder> questionedOrder = new ArrayList<>();
        Boolean yes;
        for (EOrder ep : eOrders) {
            yes = false;
            if (ep.getLng() == null || ep.getLat() == null || ep.getLat().isEmpty() || ep.getLng().isEmpty()) {
                yes = true;
            }
            if (yes) {
                questionedOrder.add(ep);
            }
        }
        Collections.sort(questionedOrder, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return questionedOrder;
    }

    /**
     * The counterpart of getOrdersUnConfirm: orders on exactly this shipping date that do have
     * non-empty lat and lng, sorted by transaction id, which replaces the priority ordering of the
     * queries.
     */
    private List<EOrder> getOrdersPlotting(Long distributor, Long state, Date date) {
        List<EOrder> eOrders = daoSession.getEOrderDao().queryBuilder().where(
                EOrderDao.Properties.DistributorId.eq(distributor),
                EOrderDao.Properties.State.eq(state),
                EOrderDao.Properties.Shipping.eq(date),
                EOrderDao.Properties.Lat.isNotNull(),
                EOrderDao.Properties.Lat.notEq(""),
                EOrderDao.Properties.Lng.isNotNull(),
                EOrderDao.Properties.Lng.notEq("")
        ).orderDesc(EOrderDao.Properties.PriorityOrder).build().list();
        IDistributor u = getSession(distributor);
        if (u != null) {
            eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                    EOrderDao.Properties.State.eq(state),
                    EOrderDao.Properties.Shipping.eq(date),
                    EOrderDao.Properties.Lat.isNotNull(),
                    EOrderDao.Properties.Lat.notEq(""),
                    EOrderDao.Properties.Lng.isNotNull(),
                    EOrderDao.Properties.Lng.notEq("")
            ).orderDesc(EOrderDao.Properties.PriorityOrder).build().list());
        }
        Collections.sort(eOrders, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return eOrders;
    }

    /**
     * Same position filter for one state across all dates, sorted by transaction id.
     */
    private List<EOrder> getOrdersPlotting(Long distributor, Long state) {
        List<EOrder> eOrders = daoSession.getEOrderDao().queryBuilder().where(
                EOrderDao.Properties.DistributorId.eq(distributor),
                EOrderDao.Properties.State.eq(state),
                EOrderDao.Properties.Lat.isNotNull(),
                EOrderDao.Properties.Lat.notEq(""),
                EOrderDao.Properties.Lng.isNotNull(),
                EOrderDao.Properties.Lng.notEq("")
        ).orderDesc(EOrderDao.Properties.PriorityOrder).build().list();
        IDistributor u = getSession(distributor);
        if (u != null) {
            eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                    EOrderDao.Properties.State.eq(state),
                    EOrderDao.Properties.Lat.isNotNull(),
                    EOrderDao.Properties.Lat.notEq(""),
                    EOrderDao.Properties.Lng.isNotNull(),
                    EOrderDao.Properties.Lng.notEq("")
            ).orderDesc(EOrderDao.Properties.PriorityOrder).build().list());
        }
        Collections.sort(eOrders, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return eOrders;
    }

    /**
     * Same position filter with the state fixed to ASSIGNED_ORDER, sorted by transaction id.
     */
    private List<EOrder> getOrdersPlotting(Long distributor) {
        List<EOrder> eOrders = daoSession.getEOrderDao().queryBuilder().where(
                EOrderDao.Properties.DistributorId.eq(distributor),
                EOrderDao.Properties.Lat.isNotNull(),
                EOrderDao.Properties.Lat.notEq(""),
                EOrderDao.Properties.Lng.isNotNull(),
                EOrderDao.Properties.Lng.notEq(""),
                EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER)
        ).orderDesc(EOrderDao.Properties.PriorityOrder).build().list();
        IDistributor u = getSession(distributor);
        if (u != null) {
            eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                    EOrderDao.Properties.Lat.isNotNull(),
                    EOrderDao.Properties.Lat.notEq(""),
                    EOrderDao.Properties.Lng.isNotNull(),
                    EOrderDao.Properties.Lng.notEq(""),
                    EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER)
            ).orderDesc(EOrderDao.Properties.PriorityOrder).build().list());
        }
        Collections.sort(eOrders, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return eOrders;
    }

    /**
     * Finds an order by transaction id under the local id first and then under the session's
     * server distributor id, returning the first match, so a row under the local id wins when both
     * exist; null when neither has one.
     */
    private EOrder getOrder(Long transationID, Long distributor) {
        List<EOrder> eOrders = daoSession.getEOrderDao().queryBuilder().where(
                EOrderDao.Properties.TransationID.eq(transationID),
                EOrderDao.Properties.DistributorId.eq(distributor)
        ).list();
        IDistributor u = getSession(distributor);
        if (u != null)
            eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.TransationID.eq(transationID),
                    EOrderDao.Properties.DistributorId.eq(u.getDistributor())
            ).list());

        if (eOrders.isEmpty())
            return null;
        else
            return eOrders.get(0);
    }

    private void upOrder(EOrder eOrder) {
        daoSession.getEOrderDao().update(eOrder);
    }

    /**
     * Deletes every row with this transaction id under either owner id, one primary key at a time.
     */
    private void delOrder(Long order, Long distributor) {
        List<EOrder> eOrders = daoSession.getEOrderDao().queryBuilder().where(
                EOrderDao.Properties.TransationID.eq(order),
                EOrderDao.Properties.DistributorId.eq(distributor)
        ).list();
        IDistributor u = getSession(distributor);
        if (u != null)
            eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.TransationID.eq(order),
                    EOrderDao.Properties.DistributorId.eq(u.getDistributor())
            ).list());
        for (EOrder ee : eOrders)
            daoSession.getEOrderDao().deleteByKey(ee.getId());
    }

    /**
     * Finds a remittance by its server remittance id whatever its owner; unique() expects at most
     * one local row per id, and the upserts in this class look up the same id before inserting.
     */
    private ERemittance getRemittance(Long remittance) {
        return daoSession.getERemittanceDao().queryBuilder().where(
                ERemittanceDao.Properties.RemittanceID.eq(remittance)
        ).unique();
    }

    /**
     * Remittances in ASSIGNED_REMITTANCE state owned by the given local id; getDeliveryBank sums
     * their amounts.
     */
    private List<ERemittance> getAssignedRemittances(Long distributor) {
        return daoSession.getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.Status.eq(
                Utils.ASSIGNED_REMITTANCE
        ), ERemittanceDao.Properties.DistributorId.eq(distributor)).list();
    }

    private void upRemittance(ERemittance eRemittance) {
        daoSession.getERemittanceDao().update(eRemittance);
    }

    /**
     * Appends a ledger row as given; the caller fills the start, amount and end fields beforehand.
     */
    private void addBank(EBank eBank) {
        daoSession.getEBankDao().insert(eBank);
    }

    /**
     * Returns the ledger rows of one user created between dateStart and dateEnd, both ends
     * inclusive; note that the end date comes before the start date in the parameters. The range
     * test runs in memory after loading all the user's rows, and a null bound makes every test
     * throw, so the result is then empty.
     */
    private List<EBank> getBankOperations ( String user, Date dateEnd, Date dateStart ) {
        List<EBank> list = this.daoSession.getEBankDao().queryBuilder()
                .where(EBankDao.Properties.User.eq(user))
                .list();
        List<EBank> result = new ArrayList<>();
        for (EBank eBank : list) {
            try {
                boolean between = isBelongsToRange(eBank.getCreated(), dateStart, dateEnd);
                if (between) {
                    result.add(eBank);
                }
            } catch ( NullPointerException e ) {
                // Records without a date are skipped
            }
        }
        return result;
    }

    /**
     * Compares millisecond values inclusively at both ends: start 1000 and end 2000 accept 1000
     * and 2000 but reject 2001.
     */
    private Boolean isBelongsToRange(Date date, Date iniDate, Date endDate)
    {
        final long e = date.getTime();
        final long end = endDate.getTime();
        final long star = iniDate.getTime();
        if ( e >= star && e <= end ) {
            return true;
        }
        return false;
    }

    /**
     * Same inclusive range filter over one remittance distributor's server-bank records, whose id
     * arrives as text and is parsed with Long.valueOf; rows come ordered by payment date.
     */
    private List<EBankZalmerel> getBankZalmerelOperations ( String remittanceDistributorId, Date dateEnd, Date dateStart ) {
        List<EBankZalmerel> list = this.daoSession.getEBankZalmerelDao().queryBuilder()
                .where(EBankZalmerelDao.Properties.RemittanceDistributor.eq(Long.valueOf(remittanceDistributorId)))
                .orderAsc(EBankZalmerelDao.Properties.PaymentDate)
                .list();
        List<EBankZalmerel> result = new ArrayList<>();
        for (EBankZalmerel eBank : list) {
            try {
                boolean between = isBelongsToRange(eBank.getPaymentDate(), dateStart, dateEnd);
                if (between) {
                    result.add(eBank);
                }
            } catch ( NullPointerException e ) {
                // Records without a date are skipped
            }
        }
        return result;
    }

    /**
     * Returns the ledger row with the highest id across all users, or null on an empty ledger;
     * limit(1) keeps unique() from seeing more than one row. Each ledger write in this class
     * starts its row from this row's end amount.
     */
    private EBank getLastBank ( ) {
        return this.daoSession.getEBankDao().queryBuilder()
                .orderDesc(EBankDao.Properties.Id)
                .limit(1)
                .unique();
    }

    /**
     * All ledger rows recorded for one user.
     */
    private List<EBank> getAllBankOperation ( String user ) {
        return this.daoSession.getEBankDao().queryBuilder()
                .where(EBankDao.Properties.User.eq(user))
                .list();
    }

    /**
     * Deletes the user's ledger rows one by one; rows of other users stay, so the next getLastBank
     * may return one of theirs.
     */
    private void delAllBankOperation ( String user ) {
        List<EBank> list = this.daoSession.getEBankDao().queryBuilder()
                .where(EBankDao.Properties.User.eq(user))
                .list();
        for (EBank eBank : list) {
            this.daoSession.getEBankDao().delete(eBank);
        }
    }

    /**
     * Returns the end amount of the user's newest ledger row, or 0.0 when the user has none;
     * unlike getLastBank, this filters by user.
     */
    private Double getLocalRemainingBalance ( String user ) {
        final EBank eBank = this.daoSession.getEBankDao().queryBuilder()
                .where(EBankDao.Properties.User.eq(user))
                .orderDesc(EBankDao.Properties.Id)
                .limit(1)
                .unique();
        if (eBank != null) {
            return eBank.getEndAmount();
        }
        return 0.0;
    }

    /**
     * Sums the amounts of remittances assigned to the session: 40.0 and 25.5 give 65.5, and no
     * assignments give 0.0.
     */
    private Double getDeliveryBank ( Long sessionId ) {
        List<ERemittance> list = getAssignedRemittances(sessionId);
        Double total = 0.0;
        for (ERemittance eRemittance : list) {
            total += eRemittance.getAmount();
        }
        return total;
    }

    /**
     * True when at least one stored service order carries this payment number.
     */
    private Boolean isServiceOrders ( String aPaymentNumber ) {
        return this.daoSession.getEServiceOrderDao().queryBuilder()
                .where(EServiceOrderDao.Properties.FldPaymentNumber.eq(aPaymentNumber))
                .list().size() > 0;
    }

    private List<EServiceOrder> getServicesOrders ( String aPaymentNumber ) {
        return this.daoSession.getEServiceOrderDao().queryBuilder()
                .where(EServiceOrderDao.Properties.FldPaymentNumber.eq(aPaymentNumber))
                .list();
    }

    /**
     * Collects the session's orders whose Sync flag is true, under both owner ids, into a new
     * LinkedList, empty when none match.
     */
    private LinkedList<EOrder> orderSync(Long sessionId) {
        List<EOrder> le = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.Sync.eq(true), EOrderDao.Properties.DistributorId.eq(sessionId)).list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            le.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.Sync.eq(true), EOrderDao.Properties.DistributorId.eq(session.getDistributor())).list());
        }
        if(le.isEmpty()){
            return new LinkedList<>();
        }else{
            LinkedList<EOrder> lk = new LinkedList<>();
            for(EOrder eo: le){
                lk.add(eo);
            }
            return lk;
        }
    }

    /*********************** Controller of list dispatch ***********************/
    private List<DDispatchGroup> dispatchGroup ( Long sessionId, Integer filter, Long status ) {
        // Groups the session's orders first by day (shipping day for filter 0, dispatch day
        // otherwise) and then by dispatch id. Orders A and B of dispatch 7 and C of dispatch 8 on
        // the same day give one group holding item 7 with A and B and item 8 with C. Each group's
        // date is the first order's date for that day, and groups are then sorted with
        // DDispatchGroupSorter.
        List<DDispatchGroup> arrays = new ArrayList<>();
        IDistributor session = getSession(sessionId);
        List<EOrder> orders;
        if ( status.equals(Utils.ORDER_HISTORY)) {
            orders = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId))
                    .build().list();
            if (session != null) {
                orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                        .build().list());
            }
        } else {
            orders = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.State.eq(status))
                    .build().list();
            if (session != null) {
                orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status))
                        .build().list());
            }
        }
        for ( int i = 0; i < orders.size(); i++ ) {
            EOrder e = orders.get(i);
            int index = indexOf(arrays, e, filter);
            if ( index == -1 ) {
                DDispatchGroup dp = new DDispatchGroup();
                dp.date = filter == 0 ? e.getShipping() : e.getDispatch();
                // providerId holds the local session id, not a server id.
                dp.providerId = sessionId;
                DDispatchItem dDispatchItem = new DDispatchItem();
                dDispatchItem.id = e.getIdDispatch();
                dDispatchItem.orderIds.add(e.getTransationID());
                dp.items.add(dDispatchItem);
                arrays.add(dp);
            } else {
                int indexOfDispatch = indexOfDispatch(arrays.get(index).items, e.getIdDispatch());
                if ( indexOfDispatch == -1 ) {
                    DDispatchItem dDispatchItem = new DDispatchItem();
                    dDispatchItem.id = e.getIdDispatch();
                    dDispatchItem.orderIds.add(e.getTransationID());
                    arrays.get(index).items.add(dDispatchItem);
                } else {
                    arrays.get(index).items.get(indexOfDispatch).orderIds.add(e.getTransationID());
                }
            }
        }
        Collections.sort(arrays, new DDispatchGroupSorter());
        return arrays;
    }

    /**
     * Linear search for the item with this dispatch id; setting i to the size ends the loop at the
     * first match, and -1 means no match.
     */
    private Integer indexOfDispatch ( List<DDispatchItem> arrays, Long dispatchId) {
        Integer index = -1;
        for ( int i = 0; i < arrays.size(); i++ ) {
            if (arrays.get(i).id.equals(dispatchId)) {
                index = i;
                i = arrays.size();
            }
        }
        return index;
    }

    /**
     * Finds the group on the same day as the order's chosen date by comparing Utils.startDate
     * values in milliseconds; -1 when no group matches.
     */
    private Integer indexOf ( List<DDispatchGroup> arrays, EOrder e, Integer filter ) {
        Integer index = -1;
        for ( int i = 0; i < arrays.size(); i++ ) {
            if ( Utils.startDate(arrays.get(i).date).getTime() == Utils.startDate(filter == 0 ? e.getShipping() : e.getDispatch()).getTime() ) {
                index = i;
                i = arrays.size();
            }
        }
        return index;
    }
    /************************** END - list dispatch ****************************/

    private List<EOrder> getOrdersByDispatch ( Long sessionId, Long dispatchId, Long state ) {
        // Orders of one dispatch under both owner ids, filtered by state unless it is
        // ORDER_HISTORY, sorted by transaction id.
        IDistributor session = getSession(sessionId);
        List<EOrder> records;
        if ( state.equals(Utils.ORDER_HISTORY)) {
            records = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.IdDispatch.eq(dispatchId))
                    .build().list();
            if (session != null) {
                records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId))
                        .build().list());
            }
        } else {
            records = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state))
                    .build().list();
            if (session != null) {
                records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state))
                        .build().list());
            }
        }
        Collections.sort(records, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return records;
    }

    /**
     * Same as the three-argument version, further limited to the given transaction ids.
     */
    private List<EOrder> getOrdersByDispatch ( Long sessionId, Long dispatchId, Long state, List<Long> arrays ) {
        IDistributor session = getSession(sessionId);
        List<EOrder> orders;
        if ( state.equals(Utils.ORDER_HISTORY)) {
            orders = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.TransationID.in(arrays))
                    .build().list();
            if (session != null) {
                orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.TransationID.in(arrays))
                        .build().list());
            }
        } else {
            orders = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.TransationID.in(arrays))
                    .build().list();
            if (session != null) {
                orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.TransationID.in(arrays))
                        .build().list());
            }
        }
        Collections.sort(orders, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return orders;
    }

    /**
     * Same as the previous version, then keeps only orders whose municipality equals the given
     * name case-insensitively; that filter runs in memory after the queries.
     */
    private List<EOrder> getOrdersByDispatch ( Long sessionId, Long dispatchId, String municipality, Long state, List<Long> arrays ) {
        IDistributor session = getSession(sessionId);
        List<EOrder> records;
        if ( state.equals(Utils.ORDER_HISTORY)) {
            records = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.TransationID.in(arrays))
                    .build().list();
            if (session != null) {
                records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.TransationID.in(arrays))
                        .build().list());
            }
        } else {
            records = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.TransationID.in(arrays))
                    .build().list();
            if (session != null) {
                records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.TransationID.in(arrays))
                        .build().list());
            }
        }
        List<EOrder> orders = new ArrayList<>();
        for ( int i = 0; i < records.size(); i++ ) {
            EOrder e = records.get(i);
            if ( e.getMunicipalityName().toLowerCase().equals(municipality.toLowerCase()) ) {
                orders.add(e);
            }
        }
        Collections.sort(orders, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return orders;
    }

    /**
     * Transaction ids of the session's assigned orders under both owner ids, local-id rows first.
     */
    private List<Long> getAssignedOrders ( Long sessionId ) {
        List<EOrder> orders = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                .build().list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                    .build().list());
        }
        List<Long>ids = new ArrayList<>();
        for ( EOrder e : orders ) {
            ids.add(e.getTransationID());
        }
        return ids;
    }

    /**
     * Assigned orders with a non-empty note. Each query returns the highest transaction id first,
     * but the two lists are joined without a final sort, so server-id rows follow local-id rows.
     */
    private List<EOrder> getNotes ( Long sessionId ) {
        List<EOrder> orders = new ArrayList<>();
        List<EOrder> records = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                .orderDesc(EOrderDao.Properties.TransationID)
                .build().list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                    .orderDesc(EOrderDao.Properties.TransationID)
                    .build().list());
        }
        for ( EOrder e : records ) {
            if ( e.getNote() != null && !e.getNote().isEmpty() ) {
                orders.add(e);
            }
        }
        return orders;
    }

    /**
     * Counts assigned orders with a non-empty note that are not yet marked observed; once
     * noteObserved has run, those orders no longer count.
     */
    private Integer getSizeNotes ( Long sessionId ) {
        List<EOrder> records = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER), EOrderDao.Properties.Observed.eq(false))
                .build().list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER), EOrderDao.Properties.Observed.eq(false))
                    .build().list());
        }
        Integer size = 0;
        for ( EOrder e : records ) {
            if ( e.getNote() != null && !e.getNote().isEmpty() ) {
                size++;
            }
        }
        return size;
    }

    /**
     * Marks every unobserved assigned order that has a note as observed and writes each back,
     * which brings getSizeNotes to 0 for them.
     */
    private void noteObserved ( Long sessionId ) {
        List<EOrder> records = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER), EOrderDao.Properties.Observed.eq(false))
                .build().list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER), EOrderDao.Properties.Observed.eq(false))
                    .build().list());
        }
        for ( EOrder e : records ) {
            if ( e.getNote() != null && !e.getNote().isEmpty() ) {
                e.setObserved(true);
                this.daoSession.getEOrderDao().update(e);
            }
        }
    }

    /**
     * Distinct dispatch ids of all the session's orders, in first-seen order, local-id rows first.
     */
    private List<Long> getAllDispatch ( Long sessionId ) {
        List<EOrder> temp = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId))
                .build().list();
        IDistributor session = getSession(sessionId);
        if ( session != null ) {
            temp.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                    .build().list());
        }
        List<Long> dispatch = new ArrayList<>();
        for (EOrder eo : temp ) {
            if ( dispatch.indexOf(eo.getIdDispatch()) == -1 ) {
                dispatch.add(eo.getIdDispatch());
            }
        }
        return dispatch;
    }

    /**
     * Orders with a position whose dispatch day (option 1: shipping day) matches date. The
     * comparison is against Utils.startDate of the order's date, so the caller must pass a date
     * already at the start of its day or nothing matches. Sorted by transaction id.
     */
    private List<EOrder> getOrdersByDate( Long sessionId, Date date, Integer option ) {
        final List<EOrder> orders = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                .build().list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                    .build().list());
        }
        List<EOrder> list = new ArrayList<>();
        for ( EOrder e : orders ) {
            Date d = e.getDispatch();
            if ( option == 1 ) {
                d = e.getShipping();
            }
            if ( date.getTime() == Utils.startDate(d).getTime() ) {
                list.add(e);
            }
        }
        Collections.sort(list, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return list;
    }

    /**
     * Every order of the session under both owner ids, sorted by transaction id.
     */
    private List<EOrder> getOrders ( Long sessionId ) {
        List<EOrder> records = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId))
                .orderAsc(EOrderDao.Properties.Shipping)
                .list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                    .orderAsc(EOrderDao.Properties.Shipping)
                    .list());
        }
        Collections.sort(records, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return records;
    }

    /**
     * Applies a status to every row with this transaction id under either owner id; CANCEL_ORDER
     * deletes the rows instead of storing the state.
     */
    private void upOrderStatus ( Long orderId, Long status, Long sessionId ) {
        List<EOrder> orders = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.TransationID.eq(orderId), EOrderDao.Properties.DistributorId.eq(sessionId))
                .list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.TransationID.eq(orderId), EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                    .list());
        }
        for ( EOrder ee : orders ) {
            if ( status.equals(Utils.CANCEL_ORDER) ) {
                this.daoSession.delete(ee);
            } else {
                ee.setState(status);
                this.daoSession.getEOrderDao().update(ee);
            }
        }
    }
}
