package com.zalmerel.distributor.logic.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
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
import com.zalmerel.distributor.persistence.domain.Balance;
import com.zalmerel.distributor.persistence.domain.DResultSummary;
import com.zalmerel.distributor.persistence.domain.Login;
import com.zalmerel.distributor.persistence.entities.DaoMaster;
import com.zalmerel.distributor.persistence.entities.DaoSession;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.entities.EDistributorDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;
import com.zalmerel.distributor.security.log.Logger;
import com.zalmerel.distributor.view.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONObject;

public class DatabaseController implements IDatabaseController {

    IControllerManager manager;

    Context context;
    private SQLiteDatabase database;
    DaoMaster daoMaster;
    DaoSession daoSession;

    private static final int MAX_SEARCH_RESULT = 100;
    private static final String TEMP_FOLDER = "temp";
    private static final int BUFFER_SIZE = 2048;



    public DatabaseController(Context context) {
        this.context = context;
        this.manager = ControllerManager.Instance(context);
        initORM();
    }

    /**
     * Builds a session from a helper given no context and no name. No context or manager is set,
     * so methods that use either will throw when called on an instance made here.
     */
    public DatabaseController() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(null,null,null);
        this.database = helper.getWritableDatabase();
        this.daoMaster = new DaoMaster(database);
        this.daoSession = daoMaster.newSession();
        Log.e("ApplicationController", database.getPath());
    }

    private void initORM(){
        // The database name must match the one extractDB reads, or the copy will miss the live
        // database.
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
     * Copies the database file into the app's external Downloads folder under the same name,
     * replacing any earlier copy. When the database file does not exist, nothing is copied.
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
     * Creates missing parent folders and the target file, then copies the whole source. The stream
     * opened on output truncates any existing content first. Both channels are closed even when
     * the transfer throws.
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
            // A single transferFrom call may move fewer bytes than requested, and the return value
            // is not checked.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null)
                inputChannel.close();
            if (outputChannel != null)
                outputChannel.close();
        }
    }

    @Override
    public void cacheClear() {
        daoSession.clear();
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Builds the error message list in a fixed order: the title first, then the three tries.
     * Callers receive this list under "message" where other paths put a single string.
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
        String field;
        ArrayList<String> errorList;
        try {
            JSONObject jsonObjectError;
            // A null networkResponse means no HTTP reply reached the client (timeout, no route).
            // That case gets code 599 and the generic slow network message list.
            if(response.networkResponse == null) {
                hashMap.put("code", 599);
                hashMap.put("message",slowNetwork());
                Logger.e(context,"ApplicationController - processRequestError","Error: network is null");
            }
            else {
                errorList = new ArrayList<>();
                jsonObjectError = new JSONObject(new String(response.networkResponse.data));
                Logger.e(context,"ApplicationController - processRequestError","Error: "+new String(response.networkResponse.data));
                // getString throws when "error_description" is missing or the body is not JSON.
                // That exception falls into the catch below, which reports code 500 instead of
                // 599.
                field = jsonObjectError.getString("error_description");

                // Both branches add the same message, so the server's description only goes to the
                // log and never reaches the callback.
                if (field != null && !field.isEmpty()) {
                    errorList.add(context.getString(R.string.slow_network_try_03));
                    Log.e(DatabaseController.class.getName(), "processRequestError: "+field);
                } else {
                    errorList.add(context.getString(R.string.slow_network_try_03));
                }
                hashMap.put("code", 599);
                hashMap.put("message", errorList);
            }
            // The callback runs inside the try. An exception thrown by the callback itself is
            // caught too, and getSyncResult is then called a second time with code 500.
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
        InputStream inputStream = null;
        // Returns null when the asset is missing. The null stream is passed straight on to the
        // request methods.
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
        final HashMap<String, Object> hashMap = new HashMap<>();
        final IConnectivityController connectionController = manager.getConnectionController();
        final HashMap<String, Object> params2 = new HashMap<>();
        params2.put("username", user);
        params2.put("password", password);
        params2.put("grant_type", "password");
        // Wi-Fi is checked before mobile data, and only the first transport found is probed. Each
        // branch sends its own "no internet" message, and code 404 here means no connectivity, not
        // a missing resource.
        if(connectionController.isWifiAvailable(context)) {
            connectionController.isInternetAvailable(new IInternetAvailable() {
                                                         @Override
                                                         public void onInternetAvailable() {
                                                             loginRequest(connectionController,hashMap,callback,params2);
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
        final Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context,null);
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_LOGIN);
        // On success the form parameters go along with the response, so the login handler can log
        // the username even though it also reads the username back from the response.
        Response.Listener<String> responseListener = response -> processLogin(callback,response,params2);

        Response.ErrorListener errorListener = response -> processRequestError(response,hashMap,callback);

        // 1 = POST
        connectionController.makeRequestFormUrlEncoded(1, url, responseListener, errorListener, context, params2, loadCertificate(context), headers);
    }



    /**
     * Reports the result through callback.getSyncResult with a map of "code" and "message". Only a
     * JSON syntax error is caught. Any other failure, such as a DAO error on insert or a null
     * login from an empty body, propagates to the caller.
     */
    public void processLogin(final IApplicationCallback callback,String responseString, HashMap<String, Object> params2) {
        EDistributor edistributor;
        HashMap<String, Object> hashMap;

        Gson gson = new Gson();

        Type type = new TypeToken<Login>(){}.getType();

        try {

            Login login = gson.fromJson(responseString, type);

            // The lookup matches on email, so a returning user is updated in place and keeps the
            // id chosen on first login instead of getting a new derived id.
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

                // The session id must be stored after update or insert, so it always points at a
                // record that is already in the database.
                Utils.setSessionId(edistributor.getId(),context);

                Log.e(DatabaseController.class.getName() + " - processLogin","Update Record");

                hashMap =  new HashMap<>();
                hashMap.put("code", 200);
                hashMap.put("message", context.getString(R.string.login_success));
                callback.getSyncResult(true,hashMap);

                Logger.e(context,"ApplicationController - processLogin",context.getString(R.string.login_success)+" Usuario existente: "+params2.get("username").toString());

            } else {
                // An account with no distributor, remittance or pool id at all is refused with 403
                // before any record is written; one id present is enough to go on.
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
                // pool 5 gives id 434. Two accounts can therefore sum to the same id, and a new
                // login for one of them then inserts under a key that already exists.
                Long id = distributorID + remittanceDistributor + remittanceDistributorPoolID;



                edistributor = new EDistributor();
                edistributor.setSession(true);
                edistributor.setEmail(login.username);
                edistributor.setExpired(login.expires_in);
                edistributor.setToken(login.token);
                edistributor.setTokenType(login.tokenType);
                edistributor.setId(id);
                // The raw login fields are stored here, not the substitutes from above, so any
                // missing server id stays null on the record even though it counted toward the
                // local id.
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

    private Long getRandomNumber(){
        Random rand = new Random();
        // Returns a value in 0..999. A new Random is created on every call, so the three
        // substitutes in processLogin are independent draws.
        return (long) rand.nextInt(1000);
    }



    /******************************************************************************************
     *                                      Summary Product
     ******************************************************************************************/

    /**
     * Method to request the product summary of a dispatch
     */
    private void exportSummaryProduct(final IApplicationCallback callback, final String token, final Long idDistributor, final Long idDispatch) {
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
        Map<String, String> headers = new HashMap<>();
        Utils.AddValuesToHeaderMap(headers, context, token);
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_EXPORT_SUMMARY_PRODUCT);
        // The placeholders are replaced as literal text. If a placeholder is absent from the
        // template, the URL stays unchanged and no error is raised.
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
        DResultSummary resultSummary;

        Logger.e(context,"ApplicationController - processExportSummaryProduct ",responseString);

        // Dates in the summary are expected without a time zone or fraction, for example
        // 2020-01-31T14:05:00.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        Type type = new TypeToken<DResultSummary>() {
        }.getType();
        try {
            // An empty response string makes fromJson return null without an exception, so the
            // callback can receive code 200 with a null body.
            resultSummary = gson.fromJson(responseString, type);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("code",200);
            hashMap.put("body",resultSummary);
            callback.getSyncResult(true,hashMap);
        } catch (JsonSyntaxException e) {
            Logger.e(context,"ApplicationController - processExportSummaryProduct","Error: "+responseString);
            // A body that does not parse as a summary may instead be an app-validation reply. Then
            // its StatusCode is passed through with the upgrade message; otherwise the failure is
            // reported as 500.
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

    private void processBalance(final IApplicationCallback callback,String responseString, Long idDistributor) {
        EDistributor edistributor;
        Balance balance;
        Gson gson = new Gson();
        Type type = new TypeToken<Balance>() {
        }.getType();
        try {
            Logger.e(context,"ApplicationController - processBalance ",responseString);
            balance = gson.fromJson(responseString, type);
            // The record is looked up by the local id, so idDistributor must be the derived id
            // stored at login and not the server distributor id.
            edistributor = daoSession.getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Id.eq(idDistributor)).unique();
            if (edistributor != null) {
                edistributor.setSaldoActual(balance.CurrentAmount);
                edistributor.setSaldoRestante(balance.RemainingAmount);
                edistributor.setSaldoAEntrega(balance.ToDeliver);
                daoSession.getEDistributorDao().update(edistributor);
                // The session cache is cleared after the update so later queries reread the record
                // instead of getting cached entities.
                cacheClear();
            }

            // This line runs even when no record was found, so it throws NullPointerException when
            // the id is unknown. That exception is not a JsonSyntaxException and escapes the
            // catch.
            Logger.e(context,"ApplicationController - processBalance",edistributor.getId()+" CurrentAmount: "+balance.CurrentAmount+" RemainingAmount: "+balance.RemainingAmount+" ToDeliver: "+balance.ToDeliver);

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
}
