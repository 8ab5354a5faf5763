/*
 * Shows the newer version the background check stored in the SERVER_SETTING preference (an Apk
 * JSON) and installs it. The download button first calls the server's download counter at the
 * Apk's url; once it answers, the APK file named by the Apk's file is copied into the app's
 * external Download folder while the progress dialog shows the percentage, and the system
 * installer is started on it through the app's FileProvider.
 */
package com.zalmerel.distributor.view.activity.other;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalmerel.distributor.BuildConfig;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.IDownload;
import com.zalmerel.distributor.persistence.domain.Apk;
import com.zalmerel.distributor.view.activity.BaseActivity;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.fragment.MessageErrorBottomSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ApkActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.textApkInstalled)
    TextView textApkInstalled;
    @BindView(R.id.textApkEmpty)
    TextView textApkEmpty;
    @BindView(R.id.layoutApkDetails)
    LinearLayout layoutApkDetails;
    @BindView(R.id.textApkName)
    TextView textApkName;
    @BindView(R.id.textApkVersion)
    TextView textApkVersion;
    @BindView(R.id.textApkDate)
    TextView textApkDate;
    @BindView(R.id.textApkSize)
    TextView textApkSize;
    @BindView(R.id.textApkCategory)
    TextView textApkCategory;
    @BindView(R.id.textApkFeatures)
    TextView textApkFeatures;
    @BindView(R.id.btnDownloadApk)
    Button btnDownloadApk;

    /**
     * Null when no update is stored or the stored JSON can't be read; the button stays disabled.
     */
    private Apk apk = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));
        getSupportActionBar().setTitle("Actualización");

        btnDownloadApk.setOnClickListener(view -> onDownload());

        initView();
    }

    private void initView() {
        textApkInstalled.setText("Versión instalada: " + BuildConfig.VERSION_NAME);

        String settingServer = Preferences.getStringPreference(getBaseContext(), "SERVER_SETTING", "");
        if (!settingServer.isEmpty()) {
            try {
                apk = new Gson().fromJson(settingServer, Apk.class);
            } catch (JsonSyntaxException e) {
                Log.e(ApkActivity.class.getName(), "initView: " + e.toString());
            }
        }

        if (apk == null) {
            textApkEmpty.setVisibility(View.VISIBLE);
            layoutApkDetails.setVisibility(View.GONE);
            btnDownloadApk.setEnabled(false);
            return;
        }

        textApkEmpty.setVisibility(View.GONE);
        layoutApkDetails.setVisibility(View.VISIBLE);
        btnDownloadApk.setEnabled(true);
        textApkName.setText(apk.name != null ? apk.name : getString(R.string.app_name));
        textApkVersion.setText("Versión disponible: " + apk.version);
        textApkDate.setText("Fecha: " + (apk.date != null ? apk.date : "-"));
        // For example 12345678 bytes shows as "12,35 MB".
        textApkSize.setText("Tamaño: " + (apk.size != null ? Formatter.formatFileSize(this, apk.size) : "-"));
        textApkCategory.setText("Categoría: " + (apk.category != null ? apk.category : "-"));
        textApkFeatures.setText(apk.features != null ? apk.features : "-");
    }

    /**
     * The counter call checks the connection as every service call does; only when it succeeds
     * does the file download start. A failed counter call shows the error sheet, whose retry
     * button starts over.
     */
    private void onDownload() {
        if (apk == null) {
            return;
        }
        showProgressBar("Descargando actualización");
        serviceController.getAccountService().apkDownloadService((success, result) -> {
            if (success) {
                File target = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update-" + apk.version + ".apk");
                new DownloadApkTask(target, object -> {
                    dismissProgressBar();
                    if (object instanceof File) {
                        install((File) object);
                    } else {
                        showToast("No se pudo descargar la actualización.");
                    }
                }).execute(apk.file);
            } else {
                dismissProgressBar();
                processingError(result);
            }
        }, apk.url);
    }

    private void install(File file) {
        Uri uri = FileProvider.getUriForFile(this, "com.zalmerel.distributor", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("No se pudo abrir el instalador.");
        }
    }

    private void processingError(HashMap<String, Object> errors) {
        Bundle messageBundle = new Bundle();

        ArrayList<String> arrays = new ArrayList<>();
        try {
            // The message may be a list or a single value.
            arrays = (ArrayList<String>) errors.get("message");
        } catch (Exception e) {
            arrays.add(errors.get("message").toString());
        }
        messageBundle.putStringArrayList("Message", arrays);

        MessageErrorBottomSheet messageErrorBottomSheet = MessageErrorBottomSheet.newInstance(messageBundle);
        messageErrorBottomSheet.addKeeyOnTrynListener(this::onDownload);
        messageErrorBottomSheet.show(getSupportFragmentManager(), "MessageErrorBottomSheet");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the body of a GET on the given URL into the target file. The callback gets the file,
     * or null when the server answers other than 200 or the copy fails (a partial file is
     * removed). With a known length the progress dialog shows the percentage, otherwise the
     * amount received.
     */
    private class DownloadApkTask extends AsyncTask<String, Long, File> {

        private File target;
        private IDownload callback;

        DownloadApkTask(File target, IDownload callback) {
            this.target = target;
            this.callback = callback;
        }

        @Override
        protected File doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(ApkActivity.class.getName(), "Download: HTTP " + connection.getResponseCode());
                    return null;
                }
                long length = connection.getContentLength();

                if (!target.getParentFile().exists()) {
                    target.getParentFile().mkdirs();
                }
                try (InputStream input = connection.getInputStream();
                     OutputStream output = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    long total = 0;
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                        total += count;
                        publishProgress(total, length);
                    }
                }
                return target;
            } catch (IOException e) {
                Log.e(ApkActivity.class.getName(), "Download: " + e.toString());
                target.delete();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (values[1] > 0) {
                updateProgressBar((values[0] * 100 / values[1]) + "%");
            } else {
                updateProgressBar(Formatter.formatFileSize(ApkActivity.this, values[0]));
            }
        }

        @Override
        protected void onPostExecute(File file) {
            callback.onFinish(file);
        }
    }
}
