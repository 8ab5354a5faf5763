/*
 * Lists the bank operations between two chosen days. The "action" extra picks the source: 0 asks
 * the server for the ZALMEREL operations of the session's remittance account (they replace the
 * local copy, which is then listed), 1 lists the local ledger of the session's e-mail. The "title"
 * extra is the toolbar title and "balance" the text shown above the list. Both dates start at
 * today; picking either one reloads the list. The server operations shown can be exported as a
 * PDF through GeneratePDFTask.
 */
package com.zalmerel.distributor.view.activity.bank;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.task.GeneratePDFTask;
import com.zalmerel.distributor.persistence.domain.BankParameter;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.entities.EBankZalmerel;
import com.zalmerel.distributor.view.activity.BaseActivity;
import com.zalmerel.distributor.view.activity.order.ViewReportActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceDetailActivity;
import com.zalmerel.distributor.view.adapter.BankAdapter;
import com.zalmerel.distributor.view.adapter.BankZalmerelAdapter;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.fragment.MessageErrorBottomSheet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * ButterKnife.bind in onCreate fills the BindView fields, so they are null before it runs.
 * baseApplication, persistenceController, serviceController, controllerManager and the progress
 * and snackbar helpers are inherited through BaseActivity.
 */
public class BalanceHistoryActivity extends BaseActivity {

    /**
     * Values of the "action" extra.
     */
    public static final int ACTION_ZALMEREL = 0;
    public static final int ACTION_LOCAL = 1;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycleViewBalanceHistory)
    RecyclerView recycleViewBalanceHistory;
    @BindView(R.id.textStartDate)
    TextView textStartDate;
    @BindView(R.id.textEndDate)
    TextView textEndDate;
    @BindView(R.id.btnStartDate)
    LinearLayout btnStartDate;
    @BindView(R.id.btnEndDate)
    LinearLayout btnEndDate;
    @BindView(R.id.textBalanceValue)
    TextView textBalanceValue;
    @BindView(R.id.textEmptyBankOperation)
    TextView textEmptyBankOperation;

    /**
     * Null when the activity is started without extras; each read below checks for that first.
     */
    Bundle bundle;
    int action = ACTION_ZALMEREL;
    /**
     * The chosen range: startDate is the first second of its day, endDate the last one.
     */
    Date startDate, endDate;
    /**
     * The server operations on screen, kept for the PDF export.
     */
    List<EBankZalmerel> bankZalmerelList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_history);
        ButterKnife.bind(this);

        bundle = getIntent().getExtras();
        // No extras or no "action" key gives ACTION_ZALMEREL. loadOperations only tests for
        // ACTION_LOCAL, so any value other than 1 also takes the server path.
        action = bundle != null ? bundle.getInt("action", ACTION_ZALMEREL) : ACTION_ZALMEREL;

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));
        // Falls back to the balance string resource when no "title" extra is given. The "balance"
        // extra below falls back to an empty text in the same way.
        getSupportActionBar().setTitle(bundle != null && bundle.containsKey("title")
                ? bundle.getString("title") : getString(R.string.balance));
        toolbar.setNavigationOnClickListener(view -> finish());

        textBalanceValue.setText(bundle != null && bundle.containsKey("balance") ? bundle.getString("balance") : "");

        recycleViewBalanceHistory.setHasFixedSize(true);
        recycleViewBalanceHistory.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        // Both bounds start on today, so the first load covers just the current day.
        startDate = Utils.startDate(new Date());
        endDate = Utils.endDate(new Date());
        showDates();

        btnStartDate.setOnClickListener(view -> OnSelectDate(true));
        btnEndDate.setOnClickListener(view -> OnSelectDate(false));

        // Posting the first load lets onCreate return before the query, or the progress bar of the
        // server download, starts.
        new Handler().postDelayed(this::loadOperations, 15);
    }

    private void showDates() {
        textStartDate.setText(DateFormat.format("dd/MM/yyyy", startDate).toString());
        textEndDate.setText(DateFormat.format("dd/MM/yyyy", endDate).toString());
    }

    /**
     * Lets the user pick one bound. A start after the end (or an end before the start) moves the
     * other bound to the same day, so the range is never empty by construction.
     */
    private void OnSelectDate(boolean isStart) {
        // The picker opens on the bound being edited.
        final Calendar c = Calendar.getInstance();
        c.setTime(isStart ? startDate : endDate);
        DatePickerDialog dialog = new DatePickerDialog(this, (datePicker, year, month, dayOfMonth) -> {
            Calendar selected = Calendar.getInstance();
            // Only the date is set, so selected keeps the current clock time. Utils.startDate and
            // Utils.endDate then turn it into the bounds described on the fields.
            selected.set(year, month, dayOfMonth);
            if (isStart) {
                startDate = Utils.startDate(selected.getTime());
                // Example: with a range from day 10 to day 12, picking day 15 as start makes
                // startDate the first second of day 15. That is after endDate, so endDate moves to
                // the last second of day 15 and the range becomes that one day.
                if (startDate.after(endDate))
                    endDate = Utils.endDate(startDate);
            } else {
                endDate = Utils.endDate(selected.getTime());
                if (endDate.before(startDate))
                    startDate = Utils.startDate(endDate);
            }
            showDates();
            // Every pick reloads, and in the server mode that means a new download.
            loadOperations();
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Called on start and after each date pick. It reads the range fields when called, so the
     * bounds must be updated before it runs.
     */
    private void loadOperations() {
        if (action == ACTION_LOCAL)
            initLocalView();
        else
            myBankOperationsService();
    }

    /**
     * Local ledger of the session's e-mail. The repository takes the end of the range before its
     * start.
     */
    private void initLocalView() {
        List<EBank> operations = persistenceController.getBankRepository().getBankOperations(
                baseApplication.getSession().getEmail(), endDate, startDate);

        // The click callback hands over an Object that is cast to Long and opened as a remittance
        // id, so the adapter must pass a Long there.
        BankAdapter adapter = new BankAdapter(this, operations, object -> OnRemittanceDetail((Long) object), null);
        recycleViewBalanceHistory.setAdapter(adapter);
        // After each load exactly one of the list and the empty text is visible.
        showEmpty(operations.isEmpty());
    }

    /**
     * The ZALMEREL operations are stored under the session's remittance account id, which is also
     * what the service uses to replace the previous local copy.
     */
    private String getRemittanceAccount() {
        // Only reached after myBankOperationsService has checked that the account is not null.
        // With a null account, String.valueOf would return the text "null".
        return String.valueOf(baseApplication.getSession().getRemittanceDistributor());
    }

    private void initZalmerelView() {
        // Replaces bankZalmerelList, so the PDF export takes what this load listed rather than an
        // older range.
        bankZalmerelList = persistenceController.getBankZalmerelRepository().getBankZalmerelOperations(
                getRemittanceAccount(), endDate, startDate);

        BankZalmerelAdapter adapter = new BankZalmerelAdapter(this, bankZalmerelList, null, null, persistenceController);
        recycleViewBalanceHistory.setAdapter(adapter);
        showEmpty(bankZalmerelList.isEmpty());
    }

    private void showEmpty(boolean isEmpty) {
        textEmptyBankOperation.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recycleViewBalanceHistory.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Downloads the server operations of the range; on failure the operations kept from an earlier
     * download are still listed and the error sheet offers a retry.
     */
    private void myBankOperationsService() {
        // Without a remittance account no request is made and the empty text shows;
        // bankZalmerelList is left as it was.
        if (baseApplication.getSession().getRemittanceDistributor() == null) {
            showEmpty(true);
            return;
        }
        showProgressBar("Recuperando operaciones bancarias");

        // Built from the session's stored token and type, read again on every call, retries
        // included.
        String token = Utils.createToken(baseApplication.getSession().getToken(),
                baseApplication.getSession().getTokenType());
        BankParameter bankParameter = new BankParameter();
        // The server gets whole days with no zone: a one-day range sends that day with T00:00:00
        // as start and T23:59:59 as end.
        bankParameter.startDate = DateFormat.format("yyyy-MM-dd", startDate) + "T00:00:00";
        bankParameter.endDate = DateFormat.format("yyyy-MM-dd", endDate) + "T23:59:59";

        // The longer limit covers this download only. The callback sets 20000 back before anything
        // else, so later requests use the usual limit again.
        controllerManager.getConnectionController().setTimeOut(200000);
        serviceController.getBankService().myBankOperations((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            dismissProgressBar();
            // Runs on success and failure alike, after the progress bar is gone, so the error
            // sheet opens over the local list.
            initZalmerelView();
            if (success) {
                Log.e(BalanceHistoryActivity.class.getName(), "myBankOperations: Ok");
            } else {
                Log.e(BalanceHistoryActivity.class.getName(), "myBankOperations: Error");
                processingError(result);
            }
        }, token, bankParameter, getRemittanceAccount());
    }

    private void OnRemittanceDetail(Long remittanceId) {
        // Ledger entries can name a remittance that is not stored locally. Those get a snackbar,
        // and no detail screen opens.
        if (persistenceController.getRemittanceRepository().getRemittance(remittanceId) == null) {
            showSnackbar(toolbar, "La remesa " + remittanceId + " no está en el dispositivo.");
            return;
        }
        Intent intent = new Intent(this, RemittanceDetailActivity.class);
        intent.putExtra(RemittanceDetailActivity.REMITTANCE_ID, remittanceId);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.balance_history_menu, menu);
        // Only the server operations have the fields the PDF lists.
        menu.findItem(R.id.item_pdf).setVisible(action == ACTION_ZALMEREL);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, like the toolbar's navigation listener; other items go to the
        // base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_pdf:
                OnExportPdf();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One map per listed operation with the keys GeneratePDFTask reads; each payment carries its
     * service orders.
     */
    private void OnExportPdf() {
        // This also covers an empty or failed first download, since the list starts empty.
        if (bankZalmerelList.isEmpty()) {
            showSnackbar(toolbar, "No hay operaciones para exportar.");
            return;
        }

        List<HashMap<String, Object>> items = new ArrayList<>();
        for (EBankZalmerel operation : bankZalmerelList) {
            HashMap<String, Object> item = new HashMap<>();
            // Null amounts become 0d so that each map holds numbers. Review and date go in as they
            // are, and the maps of operations without a payment number have no "serviceOrder" key.
            item.put("paymentFinal", operation.getPaymentFinal() != null ? operation.getPaymentFinal() : 0d);
            item.put("paymentAmount", operation.getPaymentAmount() != null ? operation.getPaymentAmount() : 0d);
            item.put("paymentReview", operation.getPaymentReview());
            item.put("paymentDate", operation.getPaymentDate());
            if (operation.getFldPaymentNumber() != null)
                item.put("serviceOrder", persistenceController.getServiceOrderRepository()
                        .getServicesOrders(operation.getFldPaymentNumber()));
            items.add(item);
        }

        showProgressBar("Exportando operaciones a PDF");
        // The path passed to the callback decides the outcome: null or empty counts as a failure
        // and only shows a toast.
        new GeneratePDFTask(this, (generated, path) -> {
            dismissProgressBar();
            if (path != null && !path.isEmpty()) {
                OnExplorerAsQuestion(path);
            } else {
                Toast.makeText(this, "Error al exportar a PDF.", Toast.LENGTH_SHORT).show();
            }
        }, items, "Listado de operaciones").execute();
    }

    private void OnExplorerAsQuestion(String file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Las operaciones han sido exportadas. Revisa tu memoria interna o externa.\n\nArchivo:\n" + file)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_app_logo);
        builder.setPositiveButton("Aceptar", (dialog, id) -> {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        });
        // "Mostrar" is the negative button. It closes the dialog and opens ViewReportActivity with
        // a one-item "files" list holding the exported path.
        builder.setNegativeButton("Mostrar", (dialog, id) -> {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            ArrayList<String> arrays = new ArrayList<>();
            arrays.add(file);
            Intent ii = new Intent(this, ViewReportActivity.class);
            ii.putStringArrayListExtra("files", arrays);
            startActivity(ii);
        });
        builder.create().show();
    }

    /**
     * The error sheet's retry runs the server download again.
     */
    private void processingError(HashMap<String, Object> errors) {
        Bundle messageBundle = new Bundle();
        ArrayList<String> arrays = new ArrayList<>();
        // The "message" entry may be a list or a single value. When the cast fails, the value's
        // text becomes the only message.
        try {
            arrays = (ArrayList<String>) errors.get("message");
        } catch (Exception e) {
            arrays.add(errors.get("message").toString());
        }
        messageBundle.putStringArrayList("Message", arrays);
        MessageErrorBottomSheet messageErrorBottomSheet = MessageErrorBottomSheet.newInstance(messageBundle);
        // Retry repeats the whole download for the current range, including the progress bar and
        // the timeout change.
        messageErrorBottomSheet.addKeeyOnTrynListener(this::myBankOperationsService);
        messageErrorBottomSheet.show(getSupportFragmentManager(), "MessageErrorBottomSheet");
    }
}
