/*
 * Asks the account service for the release record of this package and, when the call succeeds,
 * parses the response body into an Apk. Both version strings have their dots removed and are
 * compared as integers. If the server's number is greater than the fixed one in the code, the raw
 * body is saved under the SERVER_SETTING preference. Parse errors and missing fields are caught
 * and logged, and the response message is logged after either outcome.
 */
package com.zalmerel.distributor.logic.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.persistence.domain.Apk;
import com.zalmerel.distributor.view.common.Preferences;

import java.lang.reflect.Type;

public class ApkService extends IntentService {

    public ApkService() {
        super(ApkService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            ((BaseApplication) getApplication()).getControllerManager().getServiceController().getAccountService().apkService((success, result) -> {
                if (success) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Apk>(){}.getType();
                    try {
                        Log.e(ApkService.class.getName(), result.get("body").toString());
                        // A missing body, or a record without a version, surfaces as a
                        // NullPointerException that the catch below logs.
                        Apk apk = gson.fromJson(result.get("body").toString(), type);
                        String versionApp = "2.1.58";
                        // For example, "2.1.58" becomes "2158", and a server version "2.1.59"
                        // becomes "2159", which is greater, so the body is saved.
                        versionApp = versionApp.replace(".", "");
                        String versionNew = apk.version.replace(".", "");
                        // Versions are compared as numbers with the dots removed
                        if ( Integer.valueOf(versionNew) > Integer.valueOf(versionApp) ) {
                            // The whole JSON body is stored, not only the version, so the
                            // preference holds the full server record.
                            Preferences.saveStringPreference(getBaseContext(), "SERVER_SETTING", result.get("body").toString());
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e(ApkService.class.getName(), e.toString());
                    }
                    catch (NullPointerException e) {
                        Log.e(ApkService.class.getName(), "Not found store: " + e.toString());
                    }
                    Log.e(ApkService.class.getName(), result.get("message").toString());

                } else {
                    Log.e(ApkService.class.getName(), "Error(Default)");
                }
            }, "com.zalmerel.distributor");
        } catch (NullPointerException e) {
            Log.e(ApkService.class.getName(), "try error: " + e.toString());
        }
    }
}
