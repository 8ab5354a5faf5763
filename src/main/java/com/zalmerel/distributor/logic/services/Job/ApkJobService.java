/*
 * Asks the account service for the latest APK record for the package name
 * "com.zalmerel.distributor", then parses the response body into an Apk. If the server's version
 * is newer than the one built in here, it stores the raw JSON body in the "SERVER_SETTING"
 * preference. The work runs once per enqueued intent on the JobIntentService background thread,
 * and failures are only logged.
 */
package com.zalmerel.distributor.logic.services.Job;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.persistence.domain.Apk;
import com.zalmerel.distributor.view.common.Preferences;

import java.lang.reflect.Type;

public class ApkJobService extends JobIntentService {
    /**
     * Job ID for this service's work; the other job services shown use 2 and 3.
     */
    static final int SERVICE_JOB_ID = 1;

    /**
     * JobIntentService queues the intent and later hands it to onHandleWork on a background
     * thread.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ApkJobService.class, SERVICE_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        onHandleIntent(intent);
    }

    /**
     * The outer catch only covers a NullPointerException raised while walking the application's
     * controller chain to reach the account service.
     */
    private void onHandleIntent(Intent intent){
        try {
            ((BaseApplication) this.getApplication()).getControllerManager().getServiceController()
                    .getAccountService().apkService((aBoolean, stringObjectHashMap) -> {
                // The callback's flag reports whether the call succeeded, and the map carries the
                // response under "body" and "message".
                if (aBoolean) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Apk>() {
                    }.getType();
                    try {
                        Log.e(ApkJobService.class.getName(), stringObjectHashMap.get("body").toString());
                        // A null apk or version reaching replace() below throws
                        // NullPointerException, which is logged as "Not found store".
                        Apk apk = gson.fromJson(stringObjectHashMap.get("body").toString(), type);
                        // Versions are compared as numbers with the dots removed
                        String versionApp = "2.1.58";
                        versionApp = versionApp.replace(".", "");
                        String versionNew = apk.version;
                        versionNew = versionNew.replace(".", "");
                        // Example: with the built-in 2158, a server version "2.1.59" becomes 2159,
                        // so the body is saved.
                        if (Integer.valueOf(versionNew) > Integer.valueOf(versionApp)) {
                            Preferences.saveStringPreference(getBaseContext(), "SERVER_SETTING", stringObjectHashMap.get("body").toString());
                        }
                    } catch (JsonSyntaxException ex) {
                        Log.e(ApkJobService.class.getName(), ex.toString());
                    } catch (NullPointerException ex) {
                        Log.e(ApkJobService.class.getName(), "Not found store: " + ex.toString());
                    }
                    Log.e(ApkJobService.class.getName(), stringObjectHashMap.get("message").toString());
                } else {
                    Log.e(ApkJobService.class.getName(), "Error(Default)");
                }
            }, "com.zalmerel.distributor");
        } catch (NullPointerException ex) {
            Log.e(ApkJobService.class.getName(), "Try error: " + ex.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(ApkJobService.class.getName(), "Finish");
    }

}
