/*
 * Shared base for the app's screens. On creation it hides the title bar, goes fullscreen and
 * caches the application's controllers in protected fields that subclasses use directly. It keeps
 * at most one progress dialog, one toast, one snackbar and one network-error sheet per screen, and
 * replaces any one already shown so messages don't stack. An order-status flow runs from
 * showFormOrderStatus, which reads an id, to retrieveOrderStatus, which queries the order service
 * and passes a result map to a callback. A caller can then hand that map to showOrderStatus, which
 * shows the status text and saves it locally once confirmed.
 */
package com.zalmerel.distributor.view.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.logic.controller.DatabaseController;
import com.zalmerel.distributor.logic.controller.IServiceController;
import com.zalmerel.distributor.logic.impl.IBaseApplication;
import com.zalmerel.distributor.logic.impl.IConnectivityController;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.logic.impl.IFileController;
import com.zalmerel.distributor.logic.impl.ISecurityController;
import com.zalmerel.distributor.logic.impl.ISystemController;
import com.zalmerel.distributor.persistence.domain.DOrderIds;
import com.zalmerel.distributor.persistence.domain.Order;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.common.Dimensioner;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.fragment.NetworkErrorBottomSheet;
import com.zalmerel.distributor.view.impl.IOnclick;
import com.zalmerel.distributor.view.widget.ProgressBarDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    /**
     * These controller fields stay null until onCreate runs, so a subclass may use them only after
     * calling super.onCreate.
     */
    protected IBaseApplication baseApplication = null;
    protected IControllerManager controllerManager = null;
    protected IDatabaseController applicationController = null;
    protected IFileController fileController = null;
    protected ISecurityController securityController = null;
    protected IConnectivityController connectivityController = null;
    protected ISystemController systemController = null;
    protected IPersistenceController persistenceController = null;

    /**
     * Holds the last toast and snackbar so the next message can cancel them before showing its
     * own.
     */
    private Toast toast;
    private Snackbar snackbar;

    /**
     * Shared by every show, update and dismiss method; null means no dialog exists, and
     * dismissProgressBar resets it so the next show builds a fresh dialog.
     */
    protected ProgressBarDialog progressDialog = null;

    protected IServiceController serviceController = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this screen
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set, so subclasses call
        // setContentView only after super.onCreate, as LoginActivity does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The cast expects the application class to be BaseApplication; any other application
        // class throws ClassCastException here.
        baseApplication = (BaseApplication) getApplication();
        controllerManager = baseApplication.getControllerManager();
        applicationController = baseApplication.getControllerManager().getApplicationController();
        fileController = baseApplication.getControllerManager().getFileController();
        securityController = baseApplication.getControllerManager().getSecurityController();
        connectivityController = baseApplication.getControllerManager().getConnectionController();
        systemController = baseApplication.getControllerManager().getSystemController();
        persistenceController = controllerManager.getPersistenceController();
        serviceController = controllerManager.getServiceController();
    }

    /**
     * Overwrites the app database file "distributor-db" with "distributor-db-copy" from the app's
     * external Downloads directory. When that file is absent or the copy fails, it only logs.
     */
    private void copyAndReplaceDB(){
        File dbFileCopy = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "distributor-db-copy");
        if (dbFileCopy.exists()){
            Log.e(DatabaseController.class.getName(), dbFileCopy.getAbsolutePath());
            File dbFile = getDatabasePath("distributor-db");
            Log.e(BaseActivity.class.getName(), dbFile.getAbsolutePath());
            try {
                copyFile(dbFileCopy, dbFile);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(DatabaseController.class.getName(), "Error al copiar la bd");
            }
        }else{
            Log.e(DatabaseController.class.getName(), "No exists");
        }
    }

    /**
     * Creates any missing parent directories and the target file, then copies the source from
     * position 0 for its full size. Opening a FileOutputStream truncates the target, so nothing of
     * its old content is left past the copied length. Both channels are closed in finally, and an
     * IOException reaches the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {

        if (!dst.getParentFile().exists()){
            dst.getParentFile().mkdirs();
        }

        if (!dst.exists()){
            dst.createNewFile();
        }

        FileChannel inChannel = null, outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();

            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Reuses the existing dialog if there is one. Making it non-cancelable keeps the back key from
     * closing it while work runs.
     */
    protected void showProgressBar(String aTitle) {
        if (progressDialog == null) {
            progressDialog = new ProgressBarDialog(this);
        }
        progressDialog.setProgressTitle(aTitle);
        progressDialog.setCancelable(false);
        progressDialog.show();
        defaultDialogSize();
    }

    protected void showProgressBar(int aTitleResource) {
        if (progressDialog == null) {
            progressDialog = new ProgressBarDialog(this);
        }
        // Passes the title as a resource id rather than as literal text.
        progressDialog.setProgressTitle(Integer.valueOf(aTitleResource));
        progressDialog.setCancelable(false);
        progressDialog.show();
        defaultDialogSize();
    }

    /**
     * Also sets a subtitle. Unlike the other two overloads it doesn't call setCancelable, so the
     * dialog keeps whatever cancelability it already has.
     */
    protected void showProgressBar(int aTitleResource, int aSubTitleResource) {
        if (progressDialog == null) {
            progressDialog = new ProgressBarDialog(this);
        }
        progressDialog.setProgressTitle(Integer.valueOf(aTitleResource));
        progressDialog.setProgressSubTitle(Integer.valueOf(aSubTitleResource));
        progressDialog.show();
        defaultDialogSize();
    }

    /**
     * Builds a dialog when none exists but never shows it, so the subtitle is visible only once a
     * showProgressBar call has displayed the dialog.
     */
    protected void updateProgressBar(String aSubTitle) {
        if (progressDialog == null) {
            progressDialog = new ProgressBarDialog(this);
        }
        progressDialog.setProgressSubTitle(aSubTitle);
    }

    protected void updateTitleProgressBar(String aTitle) {
        if (progressDialog == null) {
            progressDialog = new ProgressBarDialog(this);
        }
        progressDialog.setProgressTitle(aTitle);
    }

    /**
     * A failed dismiss, for example after the window is gone, is ignored. The field is always
     * cleared so later calls start over.
     */
    protected void dismissProgressBar() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {}
        }
        progressDialog = null;
    }

    /**
     * Sizes the dialog to 95% of the visible display width and a fixed 150dp height. For example,
     * a 1080px-wide frame gives a width of 1026px. Callers run it after show().
     */
    private void defaultDialogSize() {
        Rect displayRectangle = new Rect();
        Window window = this.getWindow();
        int height = Dimensioner.dpToPx(150, this);
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        progressDialog.getWindow().setLayout((int) (displayRectangle.width() * 0.95f), height);
    }

    /**
     * Cancels the earlier toast first, so quick messages replace each other instead of queuing.
     */
    protected void showToast(String aMessage) {
        cancelCurrentToast();
        toast = Toast.makeText(this, aMessage, Toast.LENGTH_LONG);
        toast.show();
    }
    protected void cancelCurrentToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
    protected void showSnackbar(View view, String aMessage) {
        cancelCurrentSnackbar();
        snackbar = Snackbar.make(view, aMessage, Snackbar.LENGTH_LONG);
        snackbar.show();
    }
    /**
     * Same as showSnackbar, but adds an action labelled aAction that runs aListener.
     */
    protected void showSnackbarListener(View view, String aMessage, String aAction, View.OnClickListener aListener) {
        cancelCurrentSnackbar();
        snackbar = Snackbar.make(view, aMessage, Snackbar.LENGTH_LONG);
        snackbar.setAction(aAction, aListener);
        snackbar.show();
    }
    protected void cancelCurrentSnackbar() {
        if (snackbar != null) {
            try {
                snackbar.dismiss();
            } catch (Exception e) {}
        }
    }

    /**
     * Cancels any toast and snackbar still showing so they don't outlive the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (toast != null) {
            toast.cancel();
        }
        if (snackbar != null) {
            try {
                snackbar.dismiss();
            } catch (Exception e) {}
        }
    }

    /**
     * Returns whatever the application's resetSession reports.
     */
    protected Boolean closedSession(){
        return baseApplication.resetSession();
    }

    /**
     * Removes the dots from the installed versionName and from the minimum version stored in the
     * APP_AVAILABLE preference, then compares the results as integers. For example, installed
     * "2.1.0" gives 210 and stored "2.0.5" gives 205, and since 210 >= 205 the result is true. An
     * empty preference always gives true, and a failed package lookup gives false.
     */
    protected Boolean isAppAvailable(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            String aPreferenceVersion = Preferences.getStringPreference(this, "APP_AVAILABLE", "");
            if (aPreferenceVersion.isEmpty()){
                return true;
            }
            if (Integer.valueOf(version.replace(".", ""))
                    >= Integer.valueOf(aPreferenceVersion.replace(".", ""))){
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return  false;
    }

    /**
     * Only one network-error sheet exists at a time; an earlier sheet is dismissed and dropped
     * before a new one is shown.
     */
    private NetworkErrorBottomSheet networkErrorBottomSheet = null;
    protected void OnNetWorkError(){
        if (networkErrorBottomSheet != null){
            try {
                networkErrorBottomSheet.dismiss();
            }catch (Exception e){
            }
            networkErrorBottomSheet = null;
        }
        networkErrorBottomSheet = NetworkErrorBottomSheet.newInstance(new Bundle());
        networkErrorBottomSheet.show(getSupportFragmentManager(), "NetworkErrorBottomSheet");
    }

    /**
     * Asks for an order id in a text-input dialog. The OK button closes the dialog, shows a toast
     * for an empty field and otherwise parses the text as a Long and passes it to
     * retrieveOrderStatus with the same callback.
     */
    protected void showFormOrderStatus(IOnclick callback){
        AlertDialog.Builder alertDialogSendData = new AlertDialog.Builder(this);
        alertDialogSendData.setTitle("Actualizar estado de orden");
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewInflated = inflater.inflate(R.layout.layout_text_input, null, false);
        alertDialogSendData.setView(viewInflated);

        alertDialogSendData.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            String orderId = ((EditText) viewInflated.findViewById(R.id.input)).getText().toString();
            try {
                dialogInterface.dismiss();
            } catch (Exception e) {
            }
            if (orderId.isEmpty()){
                showToast("El campo de Id orden esta vacio.");
            }else {
                retrieveOrderStatus(Long.valueOf(orderId), callback);
            }
        });
        alertDialogSendData.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        alertDialogSendData.create().show();
    }

    /**
     * Returns the first order, or null for an empty list.
     */
    private Order getOrderStatus(List<Order> orders){
        if (orders.isEmpty()){
            return null;
        }
        return orders.get(0);
    }

    /**
     * Builds the auth token from the session, shows a progress dialog and sends the single id
     * inside a DOrderIds. The callback always receives code, id and value false. Only on code 200
     * does it also get body, which is the first returned Order or null.
     */
    protected void retrieveOrderStatus(Long orderId, IOnclick callback){
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        showProgressBar("Recuperando la orden: " + orderId);
        DOrderIds data = new DOrderIds();
        data.orderIds.add(orderId);
        serviceController.getOrderService().ordersStatusService((success, retorno) -> {
            dismissProgressBar();
            // The code is parsed from its string form before it is compared with 200.
            if (Integer.valueOf(retorno.get("code").toString()) == 200){
                HashMap<String, Object> result = new HashMap<>();
                result.put("code", retorno.get("code"));
                result.put("id", orderId);
                result.put("value", false);
                result.put("body", getOrderStatus((ArrayList<Order>) retorno.get("body")));
                callback.onClick(result);
            }else {
                HashMap<String, Object> result = new HashMap<>();
                result.put("code", retorno.get("code"));
                result.put("id", orderId);
                result.put("value", false);
                callback.onClick(result);
            }
        }, token, baseApplication.getSession(), data);
    }

    /**
     * Expects the map built by retrieveOrderStatus. A non-200 code or a null body only shows a
     * toast. Otherwise a non-cancelable dialog shows the order's status, and OK stores that status
     * in the local order repository and passes the id and status to the callback.
     */
    protected void showOrderStatus(HashMap<String, Object> param, IOnclick callback){
        if (Integer.valueOf(param.get("code").toString()) == 200){
            Order order = (Order) param.get("body");
            if (order != null){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle("Orden: " + order.transationId);
                builder.setMessage("Estado: " + getStatusMessage(order.status));
                builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    try {
                        dialogInterface.dismiss();
                    } catch (Exception e) {
                    }
                    // The repository update is posted to the UI thread, and the callback below
                    // runs right after posting it.
                    runOnUiThread(() -> {
                        persistenceController.getOrderRepository().upOrderStatus(order.transationId, order.status, baseApplication.getSession());
                    });

                    HashMap<String, Object> result = new HashMap<>();
                    result.put("id", order.transationId);
                    result.put("status", order.status);
                    callback.onClick(result);
                });
                builder.show();
            }else{
                showToast("Verifique que el ID de la orden sea el correcto.");
            }
        }else{
            showToast("Verifique que el ID de la orden sea el correcto.");
        }
    }

    /**
     * Maps a numeric status to its display text. Codes with no case, such as 13 or 14, give
     * "Desconocida".
     */
    private String getStatusMessage(Long status){
        String string;
        switch (status.intValue()){
            case 0:
                string = "No Procesada";
                break;
            case 1:
                string = "Confirmada";
                break;
            case 2:
                string = "Cancelada";
                break;
            case 3:
                string = "Confirm.Parcial";
                break;
            case 4:
                string = "Entregada al Proveedor";
                break;
            case 5:
                string = "Aprobada por Revisión y Control";
                break;
            case 6:
                string = "Bloqueada por Revisión y Control";
                break;
            case 7:
                string = "Retenida por Revisión y Control";
                break;
            case 8:
                string = "Credit Back por Revisión y Control";
                break;
            case 9:
                string = "Charge Back por Revisión y Control";
                break;
            case 10:
                string = "credit back parcial";
                break;
            case 11:
                string = "Aprobada para Entrega dia especial";
                break;
            case 12:
                string = "Entrega proveed. para Entrega dia especial";
                break;
            case 15:
                string = "Ordenado Desp. y Distrib.";
                break;
            case 16:
                string = "Ordenado su despacho";
                break;
            case 17:
                string = "Notificado el cobro";
                break;
            case 18:
                string = "Cancelada con fondo acreditado";
                break;
            case 21:
                string = "Salió para provincia";
                break;
            case 22:
                string = "Empaquetada por el proveedor";
                break;
            case 24:
                string = "Entregada al Centro de Distribución";
                break;
            case 25:
                string = "Asignado el carro para buscar la orden del proveedor y llevar al Centro de Distribución";
                break;
            default:
                string = "Desconocida";
                break;
        }
        return string;
    }
}
