/*
 * Carries out the app's account calls to the server: login, account registration, the mobile
 * access-control check, an APK download counter and an APK fetch. Each public service method first
 * checks the network through the connectivity controller, trying Wi‑Fi first and then mobile data,
 * and asks whether the internet is actually reachable. Only then does its private request method
 * build headers and a URL and send the call. Success and error listeners send the reply to a
 * process method or to processRequestError, and each of these fills a result map with "code",
 * "message" and sometimes "body" before calling the callback's getSyncResult. Login also writes or
 * updates the distributor session row through the persistence controller's session repository.
 */
package com.zalmerel.distributor.logic.controller;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.IAccountService;
import com.zalmerel.distributor.logic.impl.IApplicationCallback;
import com.zalmerel.distributor.logic.impl.IConnectivityController;
import com.zalmerel.distributor.logic.impl.IInternetAvailable;
import com.zalmerel.distributor.persistence.domain.Login;
import com.zalmerel.distributor.persistence.domain.SendBodyDTO;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.security.log.Logger;
import com.zalmerel.distributor.view.common.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own between calls; each call builds its own result map and headers.
 */
public class AccountServiceController implements IAccountService
{
    /**
     * Used to read URLs and messages from string resources, to fill headers and to pass along to
     * each connectivity call.
     */
    private Context context;
    private IConnectivityController connectivityController;
    private IPersistenceController persistenceController;

    public AccountServiceController(IConnectivityController connectivityController,IPersistenceController persistenceController,  Context context){
        this.connectivityController = connectivityController;
        this.persistenceController = persistenceController;
        this.context = context;
    }

    @Override
    public  void loginService(IApplicationCallback callback, String username, String password)
    {
        // Captured by both listeners and passed on to the request, so the error path reports into
        // this same map. processLogin builds fresh maps for its own results.
        HashMap<String, Object> result = new HashMap<String, Object>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // These three entries are sent as form-url-encoded fields; grant_type is always the
        // literal "password".
        params.put("grant_type", "password");

        if (connectivityController.isWifiAvailable(context))
        {
            connectivityController.isInternetAvailable(new IInternetAvailable()
            {
                @Override
                public void onInternetAvailable()
                {
                    loginRequest(connectivityController, result, callback, params);
                }

                @Override
                public void onNotAvailable()
                {
                    // 404 here marks a local connectivity failure, not a reply from the server.
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));

                    callback.getSyncResult(false, result);
                }

            }, context);
        }
        else if (connectivityController.isMobileDataAvailable(context))
        {
            connectivityController.isInternetAvailable(new IInternetAvailable() {

                @Override
                public void onInternetAvailable()
                {
                    loginRequest(connectivityController, result, callback, params);
                }

                @Override
                public void onNotAvailable()
                {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));

                    callback.getSyncResult(false, result);
                }

            }, context);
        }
        else
        {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));

            callback.getSyncResult(false, result);
        }
    }

    /**
     * Passes null as the token to the header helper, so no app token goes with the login. The URL
     * is URL_SERVER followed by URL_LOGIN. The raw reply string goes to processLogin, and failures
     * go to processRequestError with the shared result map.
     */
    private void loginRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, HashMap<String, Object> params){

        Map<String, String> headers = new HashMap<String, String>();
        Utils.AddValuesToHeaderMap(headers, context, null);

        connectivityController.makeRequestFormUrlEncoded(Request.Method.POST,
                context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_LOGIN),
                (result01) -> processLogin(callback, result01, params),
                (error) -> processRequestError(error, result, callback),
               context,
                params,
               null, headers);
    }
    /**
     * Parses the reply into Login and then either updates the stored session for that username or
     * inserts a new one. In both cases the row id is stored through Utils.setSessionId before
     * success (200) is reported. If all three ids in the reply are null, nothing is written and
     * 403 is reported instead.
     */
    public void processLogin(IApplicationCallback callback, String response, HashMap<String, Object> params) {
        try {

            Gson gson = new Gson();
            Type type = new TypeToken<Login>() {}.getType();
            // A body that is not valid JSON for Login throws JsonSyntaxException, which is
            // reported below as invalid user or password. A null or empty body yields a null
            // loginResult, which is reported the same way.
            Login loginResult = gson.fromJson(response, type);
            if (loginResult == null)
                throw new JsonSyntaxException("Empty login response");

            // The lookup is by the username from the reply, not by the username that was sent.
            EDistributor session = persistenceController.getSessionRepository().getSession(loginResult.username);
            if (session != null)
            {
                session.setSession(true);
                session.setEmail(loginResult.username);
                session.setExpired(loginResult.expires_in);
                session.setToken(loginResult.token);
                session.setTokenType(loginResult.tokenType);

                session.setRemittanceDistributor(loginResult.remittanceID);
                session.setRemittanceDistributorsPool(loginResult.poolID);
                session.setDistributor(loginResult.distributorID);

                // The existing row keeps its id; only the token, expiry and id fields are
                // overwritten from this login.
                persistenceController.getSessionRepository().update(session);

                Utils.setSessionId(session.getId(),  context);
                Logger.e(context,"processLogin", "Update Record");

                HashMap<String, Object> result = new HashMap<>();
                result.put("code", 200);
                result.put("message", context.getString(R.string.login_success));
                callback.getSyncResult(true, result);
                Logger.e(context,"ApplicationController - processLogin", context.getString(R.string.login_success) + " Usuario existente: " + params.get("username").toString() );
            }
            else
            {
                Long idDistributor, idRemittance, idPool;

                // A reply with none of the distributor, remittance or pool ids counts as a user
                // with no distribution access.
                if ((loginResult.distributorID == null) && (loginResult.remittanceID == null) && (loginResult.poolID == null) ) {

                    HashMap<String, Object> result = new HashMap<>();
                    result.put("code", 403);
                    result.put("message", "Su cuenta no tiene acceso a servicios de distribución.");
                    callback.getSyncResult(false, result);
                    Logger.e(context,"ApplicationController - processLogin", "Error: Su cuenta no tiene acceso a servicios de distribución. Email: " + params.get("username").toString());

                }else{

                    if(loginResult.distributorID == null)
                        idDistributor = this.getRandomNumber();
                    else
                        idDistributor = loginResult.distributorID;

                    if(loginResult.remittanceID == null)
                        idRemittance =  this.getRandomNumber();
                    else
                        idRemittance = loginResult.remittanceID;

                    if(loginResult.poolID == null)
                        idPool = this.getRandomNumber();
                    else
                        idPool = loginResult.poolID;

                    // The row id is the sum of the three ids. For example, distributor 12,
                    // remittance 40 and pool 7 give 59. Different logins can produce the same sum,
                    // so a sum already taken is moved up to the next free id.
                    Long id = idDistributor + idRemittance + idPool;
                    // Probes the repository one id at a time until a free one is found; if 59 and
                    // 60 are taken, 61 is used.
                    while (persistenceController.getSessionRepository().byPrimaryKey(id) != null) {
                        id++;
                    }

                    EDistributor newSession = new EDistributor();
                    newSession.setSession(true);
                    newSession.setEmail(loginResult.username);
                    newSession.setExpired(loginResult.expires_in);
                    newSession.setToken(loginResult.token);
                    newSession.setTokenType(loginResult.tokenType);
                    newSession.setId(id);

                    newSession.setDistributor(loginResult.distributorID);
                    newSession.setRemittanceDistributor(loginResult.remittanceID);
                    newSession.setRemittanceDistributorsPool(loginResult.poolID);

                    //Inserta en la Base de Datos
                    persistenceController.getSessionRepository().create(newSession);

                    // The new id is recorded as the current session, the same way as in the update
                    // branch.
                    Utils.setSessionId(id, context);
                    Logger.e(context,"processLogin", "Insert Record");

                    HashMap<String, Object> result = new HashMap<>();
                    result.put("code", 200);
                    result.put("message", context.getString(R.string.login_success));
                    callback.getSyncResult(true, result);
                    Logger.e(context,"ApplicationController - processLogin", context.getString(R.string.login_success) + " Nuevo Usuario: " + params.get("username").toString() );
                }
            }
        }catch (JsonSyntaxException exception) {
            Logger.e(context, "processLogin", exception.toString());
            Logger.e(context, "body", response);
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 500);
            result.put("message", context.getString(R.string.user_or_password_invalid));
            callback.getSyncResult(false, result);
            Logger.e(context, "ApplicationController - processLogin", context.getString(R.string.user_or_password_invalid) + " " + params.get("username").toString());
        }
    }

    /**
     * Makes a new Random on each call and returns a value from 0 to 999 inclusive.
     */
    private Long getRandomNumber(){
        Random rand = new Random();
        return (long)rand.nextInt(1000);
    }

    @Override
    public void sendRegisterAccount(IApplicationCallback callback, SendBodyDTO sendBodyDTO)
    {
        HashMap<String, Object> result = new HashMap<String, Object>();

        if (connectivityController.isWifiAvailable(context))
        {
            connectivityController.isInternetAvailable(new IInternetAvailable()
            {
                @Override
                public void onInternetAvailable()
                {
                    sendRegisterRequest(connectivityController, result, callback, sendBodyDTO);
                }

                @Override
                public void onNotAvailable()
                {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));

                    callback.getSyncResult(false, result);
                }
            }, context);
        }
        else if (connectivityController.isMobileDataAvailable(context))
        {
            connectivityController.isInternetAvailable(new IInternetAvailable() {

                @Override
                public void onInternetAvailable()
                {
                    sendRegisterRequest(connectivityController, result, callback, sendBodyDTO);
                }

                @Override
                public void onNotAvailable()
                {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));

                    callback.getSyncResult(false, result);
                }

            }, context);
        }
        else
        {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));

            callback.getSyncResult(false, result);
        }
    }
    /**
     * Serializes the DTO with Gson and reparses it into a JSONObject for the JSON-body request. If
     * reparsing throws, json stays null and that null is what gets passed on as the body.
     */
    private void sendRegisterRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, SendBodyDTO sendBodyDTO){

        Map<String, String> headers = new HashMap<String, String>();
        Utils.AddValuesToHeaderMap(headers, context, null);

        Gson gson = new Gson(); JSONObject json = null;
        try { json = new JSONObject(gson.toJson(sendBodyDTO));}catch (JSONException exception) { }

        connectivityController.makeRequestJsonBody(Request.Method.POST,
                context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_SEND_REGISTER),
                (result01) -> processSendRegister(callback, result01, result),
                (error) -> processRequestError(error, result, callback),
                context,
                json,
                null, headers);
    }

    /**
     * Writes into the shared map from sendRegisterAccount: code 200, the raw reply as "body" and a
     * fixed message.
     */
    private void processSendRegister(IApplicationCallback callback, String response, HashMap<String, Object> result){
        result.put("code", 200);
        result.put("body", response);
        result.put("message", "Register Ok");
        callback.getSyncResult(true, result);
    }



    @Override
    public void mobileAccessControlService(IApplicationCallback callback, String app_token) {
        HashMap<String, Object> result = new HashMap<String, Object>();

        if (connectivityController.isWifiAvailable(context))
        {
            connectivityController.isInternetAvailable(new IInternetAvailable()
            {
                @Override
                public void onInternetAvailable()
                {
                    mobileAccessControlRequest(connectivityController, result, callback, app_token);
                }

                @Override
                public void onNotAvailable()
                {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    if(callback!=null){callback.getSyncResult(false, result);}

                }
            }, context);
        }
        else if (connectivityController.isMobileDataAvailable(context))
        {
            connectivityController.isInternetAvailable(new IInternetAvailable() {

                @Override
                public void onInternetAvailable()
                {
                    mobileAccessControlRequest(connectivityController, result, callback, app_token);
                }

                @Override
                public void onNotAvailable()
                {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    if(callback!=null){callback.getSyncResult(false, result);}
                }

            }, context);
        }
        else
        {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            if(callback!=null){callback.getSyncResult(false, result);}
        }
    }
    /**
     * Unlike the other requests, this one passes app_token to the header helper. The body sends
     * idAplication "2", the device MAC from Utils, manufacturer and model as "device",
     * buildVersion "234" and the app version. A JSONException while building it is rethrown
     * unchecked.
     */
    private void mobileAccessControlRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String app_token){

        Map<String, String> headers = new HashMap<String, String>();
        Utils.AddValuesToHeaderMap(headers, context, app_token);

        JSONObject params = new JSONObject();
        try {
            params.put("idAplication", "2");
            params.put("mac", Utils.getMacAddress(context));
            params.put("device", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            params.put("buildVersion", String.valueOf(234));
            params.put("version", Utils.getVersionApp(context));

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // Writes the request body and URL to the Android log at error level, tagged with
        // DatabaseController's class name.
        Log.e(DatabaseController.class.getName(),params.toString());
        String url = context.getString(R.string.URL_SERVER) + context.getString(R.string.URL_MobileAccessControl);
        Log.e(DatabaseController.class.getName(),url);
        connectivityController.makeRequestJsonBody(Request.Method.POST,
                url,
                (result01) -> processMobileAccessControl(callback, result01, result),
                (error) -> processRequestError(error, result, callback),
                context,
                params, null, headers);
    }
    /**
     * The callback is checked for null, so a successful reply may arrive without a callback.
     */
    private void processMobileAccessControl(IApplicationCallback callback, String response, HashMap<String, Object> result){
        // Unlike the other success handlers, this one puts no "message" entry in the result.
        result.put("code", 200);
        result.put("body", response);
        if(callback!=null){callback.getSyncResult(true, result);}
    }




    @Override
    public void apkDownloadService(IApplicationCallback callback, String url)
    {
        HashMap<String, Object> result = new HashMap<String, Object>();

        if (connectivityController.isWifiAvailable(context))
        {
            connectivityController.isInternetAvailable(new IInternetAvailable()
            {
                @Override
                public void onInternetAvailable()
                {
                    apkDownloadCounterRequest(connectivityController, result, callback, url);
                }

                @Override
                public void onNotAvailable()
                {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));
                    callback.getSyncResult(false, result);
                }
            }, context);
        }
        else if (connectivityController.isMobileDataAvailable(context))
        {
            connectivityController.isInternetAvailable(new IInternetAvailable() {

                @Override
                public void onInternetAvailable()
                {
                    apkDownloadCounterRequest(connectivityController, result, callback, url);
                }

                @Override
                public void onNotAvailable()
                {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));
                    callback.getSyncResult(false, result);
                }

            }, context);
        }
        else
        {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));
            callback.getSyncResult(false, result);
        }
    }
    private void apkDownloadCounterRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String url){
        Map<String, String> headers = new HashMap<String, String>();
        Utils.AddValuesToHeaderMap(headers, context, null);

        connectivityController.makeRequestJsonBody(Request.Method.GET,url,
                (result01) -> processApkDownloadCounter(callback, result, result01),
                (error) -> processRequestError(error, result, callback),
                context,new JSONObject(),null, headers);
    }

    private void processApkDownloadCounter(IApplicationCallback callback, HashMap<String, Object> result, String body) {
        result.put("code", 200);
        result.put("body", body);
        result.put("message", context.getString(R.string.successful));
        callback.getSyncResult(true, result);
    }

    @Override
    public void apkService(IApplicationCallback callback, String namespace)
    {
        HashMap<String, Object> result = new HashMap<String, Object>();

        if (connectivityController.isWifiAvailable(context))
        {
            connectivityController.isInternetAvailable(new IInternetAvailable()
            {
                @Override
                public void onInternetAvailable()
                {
                    apkRequest(connectivityController, result, callback, namespace);
                }

                @Override
                public void onNotAvailable()
                {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.wifi_no_internet_connection));

                    callback.getSyncResult(false, result);
                }
            }, context);
        }
        else if (connectivityController.isMobileDataAvailable(context))
        {
            connectivityController.isInternetAvailable(new IInternetAvailable() {

                @Override
                public void onInternetAvailable()
                {
                    apkRequest(connectivityController, result, callback, namespace);
                }

                @Override
                public void onNotAvailable()
                {
                    result.put("code", 404);
                    result.put("message", context.getString(R.string.data_no_internet_connection));

                    callback.getSyncResult(false, result);
                }

            }, context);
        }
        else
        {
            result.put("code", 404);
            result.put("message", context.getString(R.string.no_mobile_data_connection));

            callback.getSyncResult(false, result);
        }
    }
    private void apkRequest(IConnectivityController connectivityController, HashMap<String, Object> result, IApplicationCallback callback, String namespace){

        Map<String, String> headers = new HashMap<String, String>();
        Utils.AddValuesToHeaderMap(headers, context, null);


        // String.replace swaps every "{app_name_space}" in URL_DOWNLOAD for the namespace. A
        // namespace "com.example.app" turns ".../{app_name_space}" into ".../com.example.app".
        String url  = context.getString(R.string.URL_DOWNLOAD).replace("{app_name_space}",namespace);

        connectivityController.makeRequestJsonBody(Request.Method.GET,
                url,
                (result01) -> processApk(callback, result, result01),
                (error) -> processRequestError(error, result, callback),
                context,
                new JSONObject(),
                null, headers);
    }

    private void processApk(IApplicationCallback callback, HashMap<String, Object> result, String bodyResponse){
        result.put("code", 200);
        result.put("body", bodyResponse);
        // The message is a literal string here, not the successful string resource used by
        // processApkDownloadCounter.
        result.put("message", "Successful");
        callback.getSyncResult(true, result);
    }


    @Override
    public void processRequestError(VolleyError error, HashMap<String, Object> result, IApplicationCallback callback)
    {
        try
        {
            if (error.networkResponse == null)
            {
                result.put("code", 599);
                result.put("message", com.zalmerel.distributor.view.common.Utils.slowNetwork(context));
                Logger.e(context,"ApplicationController - processRequestError", "Error: network is null");
            }
            else
            {
                List<String> messages = new ArrayList<String>();
                // new String(byte[]) decodes the body with the platform default charset.
                JSONObject jsonObjectError = new JSONObject(new String(error.networkResponse.data));
                Logger.e(context,"ApplicationController - processRequestError", "Error: " + new String(error.networkResponse.data));

                String message = jsonObjectError.getString("error_description");

                // In both branches the list shown to the user holds only slow_network_try_03; a
                // non-empty server description is written only to the log.
                if (message == null || message.isEmpty())
                {
                    messages.add(context.getString(R.string.slow_network_try_03));
                }
                else
                {
                    messages.add(context.getString(R.string.slow_network_try_03));
                    Logger.e(context,"processRequestError: ",message);
                }

                result.put("code", 599);
                result.put("message", messages);
            }
            // The callback is checked for null, because mobileAccessControlService allows a null
            // callback.
            if(callback!=null){callback.getSyncResult(false, result);}

        } catch (Exception e) {
            // The slow-network text is reused here, so the user sees the same message as for a
            // missing reply, and only the code (500) is different.
            result.put("code", 500);
            result.put("message", com.zalmerel.distributor.view.common.Utils.slowNetwork(context));
            if(callback!=null){callback.getSyncResult(false, result);}
            Logger.e(context,"ApplicationController - processRequestError", "Error: " + e.toString());
        }
    }

}
