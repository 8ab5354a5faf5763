/*
 * Shows one remittance read from the local repository by the id in the launching Intent, and lets
 * the user confirm it with the remote service, phone the recipient, or export it to PDF. onCreate
 * binds the views and posts initView 30 ms later. initView re-reads the entity and runs again
 * after every confirmation outcome, so the screen always shows the stored state. The status seen
 * on the first load is kept, and on Up navigation it is compared with the current one to choose
 * between RESULT_OK (list position and id) and RESULT_CANCELED. Phone calls need CALL_PHONE, which
 * is requested through Dexter, and the inner listener routes the answer back to the public
 * showPermission* methods.
 */
package com.zalmerel.distributor.view.activity.remittance;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.task.TicketTask;
import com.zalmerel.distributor.persistence.domain.ConfirmRemittance;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.view.activity.BaseActivity;
import com.zalmerel.distributor.view.activity.order.ViewReportActivity;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.fragment.AppSettingBottomSheet;
import com.zalmerel.distributor.view.fragment.MessageErrorBottomSheet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RemittanceDetailActivity extends BaseActivity {

    /**
     * Extra key for the remittance id as a long. initView reads it, and the Up handler echoes it
     * back in the result Intent.
     */
    public static final String REMITTANCE_ID = "REMITTANCE_ID";
    /**
     * Extra key for the caller's list position as an int. It is passed back unchanged, and is -1
     * when the launcher did not supply it.
     */
    public static final String POSITION_LIST_REMITTANCE = "POSITION_LIST_REMITTANCE";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.orderid)
    TextView orderid;
    @BindView(R.id.txtStatus)
    TextView txtStatus;
    @BindView(R.id.textClientName)
    TextView textClientName;
    @BindView(R.id.textRecipientName)
    TextView textRecipientName;
    @BindView(R.id.textAddress)
    TextView textAddress;
    @BindView(R.id.textPhone)
    TextView textPhone;
    @BindView(R.id.textMunicipality)
    TextView textMunicipality;
    @BindView(R.id.textProvince)
    TextView textProvince;
    @BindView(R.id.textAmount)
    TextView textAmount;

    @BindView(R.id.fbConfirm)
    FloatingActionButton fbConfirm;
    @BindView(R.id.fbCall)
    FloatingActionButton fbCall;
    @BindView(R.id.fabMenuConfirm)
    FloatingActionsMenu fabMenuConfirm;

    @BindView(R.id.textCreate)
    TextView textCreate;

    @BindView(R.id.textAssigned)
    TextView textAssigned;

    @BindView(R.id.textConfirmed)
    TextView textConfirmed;

    /**
     * Extras of the launching Intent. initView and the Up handler read them directly, so the
     * activity expects to be started with REMITTANCE_ID set.
     */
    private Bundle bundle;
    /**
     * Null until the delayed initView runs. Every click handler, the Up handler and the PDF export
     * read this field.
     */
    ERemittance eRemittance;
    // Status at first load; used to tell the caller whether the remittance changed
    private Long statusRemittance = -1L;


    View.OnClickListener onClickListener = view -> onStartSetting();
    /**
     * Collapses the floating menu first, then starts the confirmation request for the loaded
     * remittance.
     */
    private View.OnClickListener moreActionOnClickListener = view -> {
        fabMenuConfirm.collapse();
        OnConfirmRemittance();
    };
    /**
     * Only asks for CALL_PHONE. The number is dialled later, in showPermissionGranted, and only if
     * Dexter reports the permission as granted.
     */
    private View.OnClickListener callClickListener = (View view) -> {
        Dexter.withActivity(this).withPermission(Manifest.permission.CALL_PHONE)
                .withListener(new AppPermissionListener(this)).check();
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remittance_detail);
        ButterKnife.bind(this);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));
        getSupportActionBar().setTitle("Detalles de la remesa");

        bundle = getIntent().getExtras();
        // Starts hidden. initView shows it only when the status is ASSIGNED_REMITTANCE.
        fabMenuConfirm.setVisibility(View.GONE);
        fbConfirm.setOnClickListener(moreActionOnClickListener);
        fbCall.setOnClickListener(callClickListener);

        // Loading runs on this thread's looper after onCreate returns, not inline. Until it runs,
        // eRemittance is still null.
        new Handler().postDelayed(() -> {

            initView();

        }, 30);
    }

    private void initView() {
        // Reloads the entity every time it is called. This is how confirmation results, online or
        // offline, become visible without restarting the activity.
        eRemittance = persistenceController.getRemittanceRepository().getRemittance(bundle.getLong(REMITTANCE_ID));

        // The -1 sentinel makes only the first load record the status. Later reloads keep the
        // original value, so onOptionsItemSelected can tell whether this screen changed it.
        if (statusRemittance.equals(-1L))
            statusRemittance = eRemittance.getStatus();

        orderid.setText(String.valueOf(eRemittance.getRemittanceID()));
        textCreate.setText(DateFormat.format("dd/MM/yyyy", eRemittance.getCreated()).toString());
        txtStatus.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorAccent));

        // The status picks the labels, dates and actions. Confirmed shows both the delivery date
        // and the selected date in green. Unassigned shows dashes. Assigned shows the selected
        // date and the confirm menu. Any other status leaves the layout's defaults for the status
        // label and the dates.
        if (eRemittance.getStatus().equals(Utils.CONFIRMED_REMITTANCE)) {
            txtStatus.setText("Confirmada");
            fabMenuConfirm.setVisibility(View.GONE);
            txtStatus.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorGreen));
            textConfirmed.setText(DateFormat.format("dd/MM/yyyy", eRemittance.getDelivery()).toString());
            textAssigned.setText(DateFormat.format("dd/MM/yyyy", eRemittance.getSelected()).toString());
        } else if (eRemittance.getStatus().equals(Utils.UNASSIGNED_REMITTANCE)) {
            txtStatus.setText("Sin asignar");
            fabMenuConfirm.setVisibility(View.GONE);
            textConfirmed.setText(" - ");
            textAssigned.setText(" - ");
        } else if (eRemittance.getStatus().equals(Utils.ASSIGNED_REMITTANCE)) {
            txtStatus.setText("Sin confirmar");
            fabMenuConfirm.setVisibility(View.VISIBLE);
            textAssigned.setText(DateFormat.format("dd/MM/yyyy", eRemittance.getSelected()).toString());
            textConfirmed.setText(" - ");
        }

        textClientName.setText(eRemittance.getClientName());
        textRecipientName.setText(eRemittance.getRecipientName());
        textAddress.setText(eRemittance.getRecipientAddress());
        textPhone.setText(eRemittance.getRecipientPhone());
        textMunicipality.setText(eRemittance.getRecipientLocality());
        textProvince.setText(eRemittance.getRecipientProvince());
        // The amount is formatted by Utils.getFormatDouble and then prefixed with a dollar sign.
        textAmount.setText("$" + Utils.getFormatDouble(eRemittance.getAmount()));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_remittance_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:

                // For example, if the remittance was loaded as ASSIGNED and confirmed here, the
                // status is now CONFIRMED and differs from the saved value. The caller then gets
                // RESULT_OK with the position and id so it can refresh that row. With no change,
                // it gets RESULT_CANCELED and no extras.
                if (!eRemittance.getStatus().equals(statusRemittance)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(POSITION_LIST_REMITTANCE, bundle.getInt(POSITION_LIST_REMITTANCE, -1));
                    returnIntent.putExtra(REMITTANCE_ID, bundle.getLong(REMITTANCE_ID));
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }
                return true;

            case R.id.item_pdf:

                OnExportPdf();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the single remittance in a list for TicketTask and shows progress while the task runs.
     * The callback always dismisses the progress first, then either offers to open the files or
     * shows an error toast. The grouping argument comes from the GROUP_BY_DATE preference and
     * defaults to 0.
     */
    private void OnExportPdf() {

        List<Object> items = new ArrayList<>();
        items.add(eRemittance);

        showProgressBar(R.string.ticket_remittance);

        new TicketTask(this, progressDialog, items, new TicketTask.IGeneratePDF() {
            @Override
            public void onFinish(Boolean isSuccess, String folder, List<String> files) {

                dismissProgressBar();

                if (isSuccess)
                    OnExplorerAsQuestion(folder, files);
                else
                    Toast.makeText(RemittanceDetailActivity.this, "Error al exportar a PDF.", Toast.LENGTH_SHORT).show();

            }
        }, 0, Preferences.getIntPreference(this, "GROUP_BY_DATE", 0), false).execute();

    }

    /**
     * Tells the user which folder received the export. "Aceptar" only closes the dialog. "Mostrar"
     * also opens ViewReportActivity with the produced file paths.
     */
    private void OnExplorerAsQuestion(String folder, List<String> files) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("La remesa ha sido exportada. Revisa tu memoria interna o externa.\n\nCarpeta:\n" + folder)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_app_logo);

        builder.setPositiveButton("Aceptar", (dialogInterface, i) -> {
            try {
                dialogInterface.dismiss();
            } catch (Exception ignore) {
            }
        });

        builder.setNegativeButton("Mostrar", (dialogInterface, i) -> {
            try {
                dialogInterface.dismiss();
            } catch (Exception ignore) {
            }

            ArrayList<String> arrays = new ArrayList<>();
            // putStringArrayListExtra needs an ArrayList, so the List from the task is copied into
            // one.
            arrays.addAll(files);

            Intent intent = new Intent(this, ViewReportActivity.class);
            intent.putStringArrayListExtra("files", arrays);
            startActivity(intent);
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void OnConfirmRemittance() {
        confirmRemittanceService(eRemittance.getRemittanceID());
    }

    /**
     * Sends the confirmation with the session token and session id, then handles three outcomes.
     * HTTP code 200 reloads the view. Code 303 only reports failure. A failed call confirms the
     * remittance in the local repository instead. Any other code on a successful call shows
     * nothing.
     */
    private void confirmRemittanceService(Long remittanceID) {
        showProgressBar(R.string.remittance_confirm);

        String token = Utils.createToken(baseApplication.getSession().getToken(),
                baseApplication.getSession().getTokenType());
        ConfirmRemittance confirmRemittance = new ConfirmRemittance();
        // The service order id is the remittance id with a fixed prefix; for example, id 42
        // becomes "C2C42".
        confirmRemittance.ServiceOrderId = "C2C" + remittanceID;
        confirmRemittance.PostedDatetime = Utils.GetTimestamp();

        // The shared connection timeout is raised for this one request. The callback's first step
        // restores 20000 on every outcome, so later requests through the same controller are not
        // left with the long timeout.
        controllerManager.getConnectionController().setTimeOut(200000);

        serviceController.getRemittanceService().remittanceConfirmedService((isSuccess, result) -> {

            controllerManager.getConnectionController().setTimeOut(20000);
            dismissProgressBar();

            if (isSuccess) {

                // The code is read from the result map by converting it with toString and then
                // Integer.valueOf, so the map must contain a "code" entry.
                if (Integer.valueOf(result.get("code").toString()) == 200) {

                    showSnackbar(toolbar, "La remesa ha sido confirmadas");
                    Log.e(RemittanceDetailActivity.class.getName(), "confirmRemittanceService Ok: " + remittanceID);
                    // The reload shows whatever status the repository now holds for this
                    // remittance.
                    initView();

                } else if (Integer.valueOf(result.get("code").toString()) == 303) {

                    showSnackbar(toolbar, "La remesa no pudo ser confirmada.");
                    Log.e(RemittanceDetailActivity.class.getName(), "confirmRemittanceService Not confirmed 303: " + remittanceID);
                }

            } else {
                // Service unreachable: confirm locally and leave it for later sync
                Log.e(RemittanceDetailActivity.class.getName(), "confirmRemittanceService: Error");
                // Reads a fresh copy by id rather than using eRemittance, changes it, and writes
                // it back before reloading. Setting the delivery date to now gives the
                // confirmed-date row a value once initView shows the Confirmed state.
                ERemittance remittance = persistenceController.getRemittanceRepository().getRemittance(remittanceID);
                remittance.setStatus(Utils.CONFIRMED_REMITTANCE);
                remittance.setSync(true);
                remittance.setDelivery(new Date());
                persistenceController.getRemittanceRepository().update(remittance);

                initView();
                OnShowDialog("Remesa #: " + remittanceID, "La remesa ha sido confirmada offline, quedando pendiente ha sincronizar.");
            }

        }, token, baseApplication.getSession().getId(), confirmRemittance);
    }


    /**
     * A single-button informational dialog, used for the offline confirmation notice.
     */
    private void OnShowDialog(String title, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(body)
                .setTitle(title)
                .setIcon(R.drawable.ic_app_logo);

        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            try {
                dialogInterface.dismiss();
            } catch (Exception ignore) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onStartSetting() {
        AppSettingBottomSheet appSettingBottomSheet = AppSettingBottomSheet.newInstance(new Bundle());
        appSettingBottomSheet.show(getSupportFragmentManager(), "AppSettingBottomSheet");
    }

    private void processingError(Integer method, HashMap<String, Object> errors, HashMap<String, Object> parameters) {
        Bundle bundle = new Bundle();
        ArrayList<String> arrays = new ArrayList<>();
        try {
            arrays = (ArrayList<String>) errors.get("message");
        } catch (Exception e) {
            arrays.add(errors.get("message").toString());
        }
        bundle.putStringArrayList("Message", arrays);
        MessageErrorBottomSheet messageErrorBottomSheet = MessageErrorBottomSheet.newInstance(bundle);
        messageErrorBottomSheet.addKeeyOnTrynListener(() -> {
            if (method == 0) {
                Long confirmId = Long.valueOf(parameters.get("confirm").toString());
                confirmRemittanceService(confirmId);
            }
        });
        messageErrorBottomSheet.show(getSupportFragmentManager(), "MessageErrorBottomSheet");
    }


    /**
     * Called from AppPermissionListener. It collapses the floating menu and dials only when the
     * granted permission is CALL_PHONE.
     */
    public void showPermissionGranted(String permission) {

        fabMenuConfirm.collapse();

        if (permission.equals(Manifest.permission.CALL_PHONE)) OnCallPhone();
    }

    private void OnCallPhone() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Spaces are stripped from the stored phone number before it goes into the tel: URI.
        // ACTION_VIEW opens the dialer with the number filled in.
        intent.setData(Uri.parse("tel:" + eRemittance.getRecipientPhone().replace(" ", "").trim()));
        startActivity(intent);

    }

    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {

        // The same short toast is shown whether or not the denial is permanent.
        Toast.makeText(getBaseContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Explains why the permission is needed before Dexter asks again. OK continues the request and
     * Cancel cancels it. Closing the dialog any other way also cancels, through the dismiss
     * listener.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(final PermissionToken token) {
        new AlertDialog.Builder(this).setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignore) {
                    }
                    token.cancelPermissionRequest();
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignore) {
                    }
                    token.continuePermissionRequest();
                })
                .setOnDismissListener(dialog -> token.cancelPermissionRequest())
                .show();
    }

    /**
     * Adapts Dexter's single-permission callbacks to the activity's three public methods, passing
     * on only the permission name, the permanent-denial flag or the token.
     */
    public class AppPermissionListener implements PermissionListener {

        private final RemittanceDetailActivity activity;

        public AppPermissionListener(RemittanceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPermissionGranted(final PermissionGrantedResponse response) {
            activity.showPermissionGranted(response.getPermissionName());
        }

        @Override
        public void onPermissionDenied(final PermissionDeniedResponse response) {
            activity.showPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            activity.showPermissionRationale(token);
        }
    }
}
