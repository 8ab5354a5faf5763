/*
 * Shows the current user's orders for one state, grouped into dispatches, and runs per-dispatch
 * actions on them: printing, PDF/JSON exports, summaries and removal. The launching intent's
 * "Action" extra picks the state, the title and whether the sync button shows. Every refresh goes
 * through initView, which re-queries the repository, rebuilds the adapter and closes the progress
 * dialog, so callers open that dialog first. Syncing is a chain of callbacks: refresh assigned
 * order states on the server, pull assigned orders, then pull the recent date range, and finally
 * refresh the list.
 */
package com.zalmerel.distributor.view.activity.order;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.task.ExportOrdersJsonTask;
import com.zalmerel.distributor.logic.task.ExportOrdersListTask;
import com.zalmerel.distributor.logic.task.ExportSummaryProductTask;
import com.zalmerel.distributor.logic.task.PrintNetworkTask;
import com.zalmerel.distributor.logic.task.RemoveOrderTask;
import com.zalmerel.distributor.logic.task.SummaryByDistributorPDFTask;
import com.zalmerel.distributor.logic.task.TicketTask;
import com.zalmerel.distributor.persistence.domain.DDispatchGroup;
import com.zalmerel.distributor.persistence.domain.DOrderIds;
import com.zalmerel.distributor.persistence.domain.DResultSummary;
import com.zalmerel.distributor.persistence.domain.DateRange;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.printer.BluetoothPrinterActivity;
import com.zalmerel.distributor.view.activity.BaseActivity;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.PendingActivity;
import com.zalmerel.distributor.view.adapter.DispatchAdapter;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.fragment.MessageErrorBottomSheet;
import com.zalmerel.distributor.view.widget.VMultipleCalendarSelected;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that lists dispatch groups for the order state chosen when it is launched.
 */
public class DispatchActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycleViewOrderDispatch)
    RecyclerView recycleViewOrderDispatch;
    @BindView(R.id.btnSyncOrder)
    FloatingActionButton btnSyncOrder;
    @BindView(R.id.textTotalOrders)
    TextView textTotalOrders;
    /**
     * Extras of the launching intent. It is read once in onCreate.
     */
    Bundle bundle;
    /**
     * Grouping mode saved under "GROUP_BY_DATE": 0 groups by the first option in OnOrderBy ("Fecha
     * de entrega") and 1 by the second ("Fecha de despacho"). It is passed both to the repository
     * query and to the adapter.
     */
    Integer filter = 0;
    /**
     * The "Action" extra. It is sent unchanged to the repository and to ShippingOrderActivity, and
     * it also decides which menu item and buttons are shown.
     */
    Long action = 0L;
    /**
     * Overwritten by the range-calendar listener before it requests orders for that range.
     */
    Date endDate = new Date(), startDate = new Date();
    /**
     * Order state used by every export query. onCreate maps it from action, and any unrecognized
     * action becomes ORDER_HISTORY.
     */
    Long state = Utils.ASSIGNED_ORDER;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_order_dispatch);
        ButterKnife.bind(this);
        bundle = getIntent().getExtras();
        // Restores the grouping mode the user last picked in OnOrderBy, so the grouping survives
        // restarts.
        filter = Preferences.getIntPreference(this, "GROUP_BY_DATE", 0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));
        toolbar.setNavigationOnClickListener(view -> finish());

        recycleViewOrderDispatch.setHasFixedSize(true);
        recycleViewOrderDispatch.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        // Syncing only goes ahead when no orders are waiting to be uploaded. Otherwise the user is
        // sent toward PendingActivity.
        btnSyncOrder.setOnClickListener(view -> {
            Integer pending =
                    persistenceController.getPending(baseApplication.getSession());
            if (pending > 0) {
                OnDialogPendingOrder();
            } else {
                syncOrder();
            }
        });
        // Hidden by default. Only the assigned-orders screen shows it, further down.
        btnSyncOrder.setVisibility(View.GONE);
        String title;
        // getLong returns 0 when the extra is absent, so a missing action takes the order-history
        // branch below.
        action = bundle.getLong("Action");

        if (action.equals(Utils.NEW_ORDER)) {
            title = getString(R.string.delivery_vouchers_available);
            state = Utils.NEW_ORDER;
        }
        else if (action.equals(Utils.ASSIGNED_ORDER)) {
            title = getString(R.string.assigned_delivery_vouchers);
            state = Utils.ASSIGNED_ORDER;
        }
        else if (action.equals(Utils.CONFIRM_ORDER)) {
            title = getString(R.string.confirmed_order_title);
            state = Utils.CONFIRM_ORDER;
        }
        else {
            title = getString(R.string.order_history);
            state = Utils.ORDER_HISTORY;
        }
        getSupportActionBar().setTitle(title);
        if (action.equals(Utils.ASSIGNED_ORDER))
            btnSyncOrder.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the list after a short delay on the main looper, not directly inside onResume.
        new Handler().postDelayed(this::initView,15);
    }

    /**
     * Rebuilds the whole list from the database: it queries the dispatch groups for the session,
     * grouping mode and action, builds a new adapter with two callbacks, and shows the total.
     * Every path that changes data or grouping calls this, and it ends by closing the progress
     * dialog.
     */
    private void initView() {
        // Each DDispatchGroup is one dispatch row. Its totalOrders count is added up below.
        List<DDispatchGroup> dispatchGroupList =
                persistenceController.getOrderRepository().dispatchGroup(
                        baseApplication.getSession(),
                        filter, action);

        DispatchAdapter adapter = new DispatchAdapter(getBaseContext()
                , dispatchGroupList, object -> {
            // The adapter reports menu picks as a map holding an "option" code, the "dispatch" id
            // as an Integer and the selected "ordersIds". The chain below sends each code to its
            // handler: 0 prints, 1 ticket PDFs, 2 order-list PDF, 3 JSON, 4 server product
            // summary, 5 distributor summary, 6 removal, 7 product-and-order summary.
            HashMap<String, Object> param = (HashMap<String, Object>) object;
            if ((Integer) param.get("option") == 0) {
                OnPrinter((List<Long>) param.get("ordersIds"));
            } else if ((Integer) param.get("option") == 1) {
                OnAllExportPDF((Integer) param.get("dispatch"), (List<Long>) param.get("ordersIds"));
            } else if ((Integer) param.get("option") == 2) {
                OnExportPDFList((Integer) param.get("dispatch"), (List<Long>) param.get("ordersIds"));
            } else if ((Integer) param.get("option") == 3) {
                OnExportJSONList((Integer) param.get("dispatch"), (List<Long>) param.get("ordersIds"));
            } else if ((Integer) param.get("option") == 4) {
                exportOrderDispatchPDF((Integer) param.get("dispatch"));
            } else if ((Integer) param.get("option") == 5) {
                OnExportSummaryByDistributor(Long.valueOf((Integer) param.get("dispatch")));
            } else if ((Integer) param.get("option") == 6) {
                OnRemoveOrders(Long.valueOf((Integer) param.get("dispatch")), (List<Long>) param.get("ordersIds"));
            }else if ((Integer) param.get("option") == 7){
                OnExportSummaryProductAndOrder(Long.valueOf((Integer) param.get("dispatch")), (List<Long>) param.get("ordersIds"));
            }

        },object -> {
            // Second callback, for opening a dispatch. It forwards the action, the dispatch id,
            // the group date as epoch milliseconds and the order ids flattened to one string by
            // Utils.convertListToString.
            HashMap<String,Object> param = (HashMap<String, Object>) object;
            Intent ii = new Intent(this,ShippingOrderActivity.class);
            ii.putExtra("Action",action);
            ii.putExtra("dispatch",(Long) param.get("dispatchId"));
            ii.putExtra("date",((Date)param.get("date")).getTime());
            ii.putExtra("ordersIds",Utils.convertListToString((List<Long>) param.get("ordersIds")));
            startActivity(ii);
        }, applicationController, baseApplication.getSession().getId(), filter);
        recycleViewOrderDispatch.setAdapter(adapter);
        // Sums the order counts of all groups. For example, groups holding 3, 5 and 2 orders show
        // 10. An empty list shows 0.
        Integer size = 0;
        for (int i = 0; i < dispatchGroupList.size(); i++) {
            size = size + dispatchGroupList.get(i).totalOrders();
        }
        textTotalOrders.setText(size.toString());
        // Closes the dialog that callers such as OnOrderBy, RemoveOrderTask's callback and the
        // sync chain opened before refreshing.
        dismissProgressBar();
    }

    /**
     * Exports a product-and-order summary for the chosen orders of one dispatch. Orders are
     * limited to the current state and the given ids, then handed to ExportOrdersListTask, whose
     * result callback offers to show the files.
     */
    private void OnExportSummaryProductAndOrder(Long dispatch,
                                                List<Long> ordersIds){
        // The task takes a List<Object>, so the repository result is copied into one.
        List<Object> orders = new ArrayList<>();
        orders.addAll(persistenceController.getOrderRepository().
                getOrdersByDispatch(baseApplication.getSession(), dispatch,
                        state,ordersIds));

        showProgressBar("Exportando Resumen de Productos y Órdenes");
        new ExportOrdersListTask(baseApplication.getSession(),
                progressDialog, orders, 2, (status, folder, files) -> {
            dismissProgressBar();
            if(status){
                Log.e(com.zalmerel.distributor.view.activity.order.OrderDetailActivity.class.getName(),
                        "Full Path: " + folder);
                OnExplorerAsQuestion(folder,files,"Resumen de Productos y Órdenes exportado.");
            }else {
                Toast.makeText(this, "Error al exportar a PDF.",
                        Toast.LENGTH_SHORT).show();
            }
        },2,0,true).execute();

    }

    /**
     * Asks for confirmation and then removes the selected orders of a dispatch through
     * RemoveOrderTask. The dialog cannot be cancelled by tapping outside, so only OK or Cancelar
     * closes it.
     */
    private void OnRemoveOrders(Long dispatch,List<Long> ordersIds){

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setMessage("¿Desea eliminar las órdenes seleccionadas?\n"
                        + " Total de órdenes: " + ordersIds.size())
                .setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_warning_black_24dp)
                .setPositiveButton("OK", (dialog, id) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    showProgressBar("Removiendo ordenes");
                    // Once removal finishes, the list is rebuilt from the database so the removed
                    // orders disappear from their groups and from the total.
                    new RemoveOrderTask(this, result -> {
                        initView();
                        dismissProgressBar();
                    },persistenceController,progressDialog,dispatch,ordersIds,Utils.CONFIRM_ORDER,baseApplication.getSession()).execute();
                })
                .setNegativeButton("Cancelar", (dialog, id) -> dialog
                        .dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the per-distributor summary document for a whole dispatch. Unlike the list exports,
     * it loads every order of the dispatch in the current state, with no filter on the selected
     * ids.
     */
    private void OnExportSummaryByDistributor(Long dispatchId) {
        List<EOrder> ordersList = persistenceController.getOrderRepository().
                getOrdersByDispatch(baseApplication.getSession(), dispatchId,
                        state);
        showProgressBar("Exportando Resumen por Distribuidor");
        // SummaryByDistributorPDFTask takes its inputs as a keyed map, so the keys "orders",
        // "dispatch", "session" and "controller" have to match what the task reads.
        HashMap<String, Object> params = new HashMap<>();
        params.put("orders", ordersList);
        params.put("dispatch", dispatchId);
        params.put("session", baseApplication.getSession());
        params.put("controller",applicationController);
        new SummaryByDistributorPDFTask(this, (status, folder, files) -> {
            dismissProgressBar();
            if(status){
                Log.e(com.zalmerel.distributor.view.activity.order.OrderDetailActivity.class.getName(),
                        "Full Path: " + folder);
                OnExplorerAsQuestion(folder,files,"El resumen por distribuidor ha sido exportado.");
            }else {
                Toast.makeText(this, "Error al exportar a el documento.",
                        Toast.LENGTH_SHORT).show();
            }
        },params,progressDialog).execute();
    }

    /**
     * Two-stage export. It first fetches the product summary for the dispatch from the server,
     * then renders it locally with ExportSummaryProductTask. The progress dialog stays open across
     * both stages and is closed in whichever callback ends the flow.
     */
    private void exportOrderDispatchPDF(Integer idDispatch) {
        showProgressBar("Recuperando el resumen de productos...");
        // The auth header value is built from the session's token and token type. The same pattern
        // is used before every server call in this class.
        String token = Utils.createToken(baseApplication.getSession().getToken(),
                baseApplication.getSession().getTokenType());
        serviceController.getOrderService().exportSummaryProduct((success, result) -> {
            if (success) {
                // On success the parsed DResultSummary is stored in the result map under "body".
                DResultSummary summary = (DResultSummary) result.get("body");
                new ExportSummaryProductTask(baseApplication.getSession(), progressDialog, summary,
                        idDispatch,(status, folder, files) -> {
                    dismissProgressBar();
                    if(status){
                        Log.e(MainActivity.class.getName(), "Full Path: " + folder);
                        OnExplorerAsQuestion(folder,files,"El resumen de productos ha sido exportado.");
                    }else {
                        Toast.makeText(this, "Error al exportar a PDF.",
                                Toast.LENGTH_SHORT).show();
                    }
                }).execute();
            } else {
                // On failure the render task never runs, so the dialog must be closed here.
                dismissProgressBar();
                Toast.makeText(this,
                        "Error al recuperar el resumen de productos", Toast.LENGTH_LONG)
                        .show();
            }
        },token, baseApplication.getSession(),(long) idDispatch.intValue());
    }

    /**
     * Completion dialog for the JSON export. Unlike OnExplorerAsQuestion it only names the folder
     * and has no button to open the files.
     */
    private void OnExplorerAsQuestionJSON(String folder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Revisa tu memoria interna o externa.\n\n"
                        + "Carpeta:\n" + folder)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_app_logo);
        AlertDialog dialog;
        builder.setPositiveButton("Aceptar", (dialog1, id) -> {
            try {
                dialog1.dismiss();
            } catch (Exception ignored) {
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Completion dialog shared by the PDF exports. "Aceptar" just closes it, and "Mostrar" opens
     * ViewReportActivity with the produced files.
     */
    private void OnExplorerAsQuestion(String folder, List<String> files,String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message + " Revisa tu memoria interna o externa.\n\n"
                        + "Carpeta:\n" + folder)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_app_logo);
        AlertDialog dialog;
        builder.setPositiveButton("Aceptar", (dialog1, id) -> {
            try {
                dialog1.dismiss();
            } catch (Exception ignored) {
            }
        });
        builder.setNegativeButton("Mostrar", (dialog1, id) -> {
            try {
                dialog1.dismiss();
            } catch (Exception ignored) {
            }
            // The intent needs an ArrayList, so the files are copied into one.
            ArrayList<String> arrays = new ArrayList<>();
            arrays.addAll(files);
            Intent ii = new Intent(this, ViewReportActivity.class);
            ii.putStringArrayListExtra("files", arrays);
            startActivity(ii);
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown instead of syncing when orders still wait to be uploaded. "Subir" opens
     * PendingActivity so they can be uploaded first.
     */
    private void OnDialogPendingOrder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Tienes ordenes pendientes por subir!!!")
                .setTitle("Información")
                .setIcon(R.drawable.ic_app_logo);
        AlertDialog dialog;
        builder.setPositiveButton(R.string.ok, (dialog1, id) -> {
            try {
                dialog1.dismiss();
            } catch (Exception ignored) {
            }

        });
        builder.setNegativeButton("Subir", (dialog1, id) -> {
            try {
                dialog1.dismiss();
            } catch (Exception ignored) {
            }
            Intent ii = new Intent(this, PendingActivity.class);
            startActivity(ii);
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows server errors in a bottom sheet. method picks what the retry button reruns: 0 restarts
     * syncOrder and any other value does nothing. params is not used.
     */
    private void processingError(Integer method, HashMap<String, Object> errors, HashMap<String,
            Object> params) {
        Bundle messageBundle = new Bundle();
        ArrayList<String> arrays = new ArrayList<>();
        try {
            // The "message" entry may be a list or a single value. If it is not an ArrayList the
            // cast fails, and the catch wraps its string form into a one-item list.
            arrays = (ArrayList<String>) errors.get("message");
        } catch (Exception ignored2) {
            arrays.add(errors.get("message").toString());
        }
        messageBundle.putStringArrayList("Message", arrays);
        MessageErrorBottomSheet messageErrorBottomSheet =
                MessageErrorBottomSheet.newInstance(messageBundle);
        messageErrorBottomSheet.addKeeyOnTrynListener(() -> {
            if (method == 0) {
                syncOrder();
            }
        });
        messageErrorBottomSheet.show(getSupportFragmentManager(), "MessageErrorBottomSheet");
    }

    /**
     * Starts the sync chain: retrieveStateOrders, then retrieveAssignedOrders, then
     * retrieveOrderLastDay, then initView. The progress dialog opened here is closed at the end of
     * the chain or on its error path.
     */
    private void syncOrder() {
        showProgressBar(R.string.sync_store);
        String token = Utils.createToken(baseApplication.getSession().getToken(),
                baseApplication.getSession().getTokenType());
        this.retrieveStateOrders(token);
    }

    /**
     * Downloads the distributor's assigned orders. On success it continues to retrieveOrderLastDay
     * with the server's message. On failure it reloads the session, refreshes the list and shows
     * the error sheet with a retry.
     */
    private void retrieveAssignedOrders(String token) {
        // This call gets a much longer connection timeout (200000). The callback puts back 20000
        // before doing anything else, so later calls return to the shorter limit.
        controllerManager.getConnectionController().setTimeOut(200000);
        serviceController.getOrderService().orderService((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            if (success) {
                Log.e(MainActivity.class.getName(), "OrderService: Ok");
                String message = result.get("message").toString();
                // The server's message is passed along so it can be shown only after the last step
                // ends.
                retrieveOrderLastDay(token,message);
            } else {
                baseApplication.reloadSession();
                initView();
                dismissProgressBar();
                Log.e(MainActivity.class.getName(), "onSync - OrderService: Error");
                processingError(0, result, null);
            }
        }, token,
                baseApplication.getSession().getDistributor(),0L,
                baseApplication.getSession());
    }

    /**
     * Last sync step. It requests orders from the start of the day given by Utils.endDay(-1, now)
     * up to the end of today, using fixed T00:00:00 and T23:59:59 suffixes.
     */
    private void retrieveOrderLastDay(String token,String message){
        DateRange dateRange = new DateRange();
        dateRange.DateFrom = DateFormat.format(
                "yyyy-MM-dd", Utils.endDay(-1, new Date()))
                + "T00:00:00";
        dateRange.DateTo = DateFormat.format("yyyy-MM-dd", new Date())
                + "T23:59:59";
        Log.e(ShippingOrderActivity.class.getName(), "");
        serviceController.getOrderService().retrieveOrderService((success1, result1) -> {
            // The sync date is recorded and the earlier message shown only when this request
            // succeeded. The list is always refreshed, and a failure shows the error sheet.
            dismissProgressBar();
            if (success1) {
                persistenceController.getSessionRepository().
                        upSyncLastDate(new Date(), baseApplication.getSession().getId());
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            baseApplication.reloadSession();
            initView();
            if (!success1) {
                processingError(0, result1, null);
            }
        }, token, dateRange, baseApplication.getSession());
    }

    /**
     * Sends the ids of locally assigned orders to the server before new assignments are pulled.
     * With no assigned ids that request is skipped and the chain goes straight to
     * retrieveAssignedOrders.
     */
    private void retrieveStateOrders(String token) {
        List<Long> ids =
                persistenceController.getOrderRepository().getAssignedOrders(baseApplication.getSession());
        if (ids.isEmpty()) {
            retrieveAssignedOrders(token);
        } else {
            DOrderIds dOrderIds = new DOrderIds();
            for (Long id : ids) {
                dOrderIds.orderIds.add(id);
            }
            // The outcome of this request is ignored. The chain always goes on to
            // retrieveAssignedOrders.
            serviceController.getOrderService().ordersByArrayService((success, result) ->
                            retrieveAssignedOrders(token), token
                    , baseApplication.getSession().getDistributor()
                    , dOrderIds
                    , baseApplication.getSession());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dispatch_menu, menu);
        // The new and assigned screens hide the retrieve-by-date item, so it shows only for the
        // confirmed and history states.
        if (action.equals(Utils.NEW_ORDER) || action.equals(Utils.ASSIGNED_ORDER)) {
            menu.findItem(R.id.item_retrieve_order).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // item_order_by opens the grouping chooser. item_retrieve_order asks for a single
            // date.
            case R.id.item_order_by:
                OnOrderBy();
                return true;
            case R.id.item_retrieve_order:
                OnRetrieveOrderSingleDate();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Lets the user pick one day and requests that day's orders from the server.
     */
    private void OnRetrieveOrderSingleDate() {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this,
                (datePicker, year, month, dayOfMonth) -> {
                    // DatePicker months are zero-based, so one is added and the result padded to
                    // two digits. For example, month index 2 becomes "03".
                    String monthYear =
                            String.valueOf(month + 1);
                    if (month + 1 < 10)
                        monthYear = "0" + (month + 1);
                    Date from = Utils.startDate(Utils.
                            convertStringToDate(year + "/"
                                    + monthYear
                                    + "/" + dayOfMonth, "yyyy/MM/dd"));
                    // from is the start of the chosen day, and Utils.endDate derives the matching
                    // end point.
                    Date to = Utils.endDate(from);
                    OnRetrieveOrderService(from, to);
                },
                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Alternative picker that can choose a range of days. Its results go through
     * syncCalendarListener.
     */
    private void OnRetrieveOrder() {
        VMultipleCalendarSelected dlg = new VMultipleCalendarSelected(this);
        dlg.init();
        dlg.addListenerMultipleDates(syncCalendarListener);
        dlg.show();
    }

    /**
     * Only range selection is handled. The single-date and multiple-date callbacks do nothing.
     */
    private VMultipleCalendarSelected.IMultipleDates syncCalendarListener = new VMultipleCalendarSelected.IMultipleDates() {
        @Override
        public void onSingleDate(String aDate) {

        }

        @Override
        public void onRangeDate(String aDate1, String aDate2) {
            SimpleDateFormat formatter =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                // An empty second date means one day was picked, so both bounds come from aDate1
                // and cover that whole day.
                if (aDate2.isEmpty()) {
                    endDate = formatter.parse(aDate1 + "T23:59:59");
                    startDate = formatter.parse(aDate1 + "T00:00:00");
                } else {
                    startDate = formatter.parse(aDate1 + "T00:00:00");
                    endDate = formatter.parse(aDate2 + "T23:59:59");
                }

                OnRetrieveOrderService(startDate, endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMultipleDates(List<String> aDates) {

        }
    };

    /**
     * Downloads orders whose dates fall within the given days. Only the calendar day of each bound
     * is used, because times are replaced with T00:00:00 and T23:59:59.
     */
    private void OnRetrieveOrderService(Date startDate, Date endDate) {
        showProgressBar(R.string.retrieve_order);
        String token = Utils.createToken(baseApplication.getSession().getToken(),
                baseApplication.getSession().getTokenType());
        DateRange dateRange = new DateRange();
        dateRange.DateFrom = DateFormat.format(
                "yyyy-MM-dd", startDate)
                + "T00:00:00";
        dateRange.DateTo = DateFormat.format("yyyy-MM-dd", endDate)
                + "T23:59:59";
        serviceController.getOrderService().retrieveOrderService((success, result) -> {
            // On success the server message is shown and initView refreshes the list, which also
            // closes the progress dialog. On failure the dialog is closed with no message.
            if (success) {
                Toast.makeText(getApplicationContext(),
                        result.get("message").toString(), Toast.LENGTH_LONG).show();
                initView();
            } else {
                dismissProgressBar();
            }
        }, token, dateRange, baseApplication.getSession());
    }

    /**
     * Lets the user switch the grouping mode. The choice is saved to preferences and the list is
     * regrouped right away.
     */
    private void OnOrderBy() {
        final CharSequence[] items = {"Fecha de entrega", "Fecha de despacho"};
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, filter == 0 ? 0 : 1, null)
                .setTitle("Filtros")
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog1, whichButton) -> {
                    try {
                        dialog1.dismiss();
                    } catch (Exception ignored) {
                    }
                    // The checked position is read from the dialog's list when OK is pressed. It
                    // stays -1 if nothing is checked, and then no case matches and nothing
                    // changes.
                    int selectedPosition = ((AlertDialog) dialog1).getListView().
                            getCheckedItemPosition();
                    switch (selectedPosition) {
                        case 0:
                            filter = 0;
                            Preferences.saveIntPreference(this
                                    , "GROUP_BY_DATE", filter);
                            showProgressBar(R.string.group_by);
                            initView();
                            break;
                        case 1:
                            filter = 1;
                            Preferences.saveIntPreference(this
                                    , "GROUP_BY_DATE", filter);
                            showProgressBar(R.string.group_by);
                            initView();
                            break;
                    }
                })
                .setNegativeButton("Cancelar", (dialog1, whichButton) -> dialog1.cancel())
                .show();
    }

    /**
     * Confirms, then prints the selected orders. The printer kind comes from the
     * "MODE_PRINTER_USE" preference.
     */
    private void OnPrinter(List<Long> ordersIds) {
        // Ids are turned into strings because both printing paths take an ArrayList<String>.
        final ArrayList<String> transactions = new ArrayList<>();
        for (Long p : ordersIds) {
            transactions.add(String.valueOf(p));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setMessage("¿Desea imprimir las órdenes seleccionadas?\n"
                        +  " Total de órdenes: " + transactions.size())
                .setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_warning_black_24dp)
                .setPositiveButton("OK", (dialog, id) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    int printerType = Preferences.
                            getIntPreference(this,
                                    "MODE_PRINTER_USE", 0);
                    // Only 0 and 1 are handled. Any other stored value leaves the dialog closed
                    // and prints nothing.
                    switch (printerType){
                        case 0: // Bluetooth printer
                            Intent intent = new Intent(this,
                                    BluetoothPrinterActivity.class);
                            intent.putStringArrayListExtra("ids",
                                    transactions);
                            startActivity(intent);
                            break;
                        case 1: // Network printer
                            showProgressBar("Impresión de tickets");
                            // The network print task starts half a second after the progress
                            // dialog is shown, not at once.
                            new Handler().postDelayed(() ->
                                    new PrintNetworkTask(this,
                                            transactions,
                                            0,
                                            progressDialog,
                                            persistenceController,
                                            baseApplication.getSession())
                                            .execute(),500);
                            break;
                    }

                })
                .setNegativeButton("Cancelar", (dialog, id) -> dialog
                        .dismiss());
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Exports the selected orders of a dispatch, limited to the current state, as JSON. The task's
     * callback only returns a success flag and a folder, so the JSON-only completion dialog is
     * used.
     */
    private void OnExportJSONList(Integer dispatch, List<Long> ordersIds) {
        List<Object> orders = new ArrayList<>();
        orders.addAll(persistenceController.getOrderRepository().
                getOrdersByDispatch(baseApplication.getSession(), Long.valueOf(dispatch), state
                        ,ordersIds));

        showProgressBar("Exportando listado de órdenes a JSON");
        new ExportOrdersJsonTask(baseApplication.getSession(),
                progressDialog, orders, (status, folder) -> {
            dismissProgressBar();
            if (status) {
                Log.e(com.zalmerel.distributor.view.activity.order.OrderDetailActivity.class.getName(),
                        "Full Path: " + folder);
                OnExplorerAsQuestionJSON(folder);
            } else {
                Toast.makeText(this, "Error al exportar a JSON.",
                        Toast.LENGTH_SHORT).show();
            }

        }).execute();
    }

    /**
     * Exports the selected orders of a dispatch as a PDF order list. The mode value 0 and the
     * trailing arguments separate it from the product-and-order summary, which uses the same task
     * with 2.
     */
    private void OnExportPDFList(Integer dispatch, List<Long> ordersIds) {
        List<Object> orders = new ArrayList<>();
        orders.addAll(persistenceController.getOrderRepository().
                getOrdersByDispatch(baseApplication.getSession(), Long.valueOf(dispatch), state,
                        ordersIds));

        showProgressBar("Exportando listado de órdenes");
        new ExportOrdersListTask(baseApplication.getSession(),
                progressDialog, orders, 0, (status, folder, files) -> {
            dismissProgressBar();
            if(status){
                Log.e(com.zalmerel.distributor.view.activity.order.OrderDetailActivity.class.getName(),
                        "Full Path: " + folder);
                OnExplorerAsQuestion(folder,files,"El listado de órdenes ha sido exportado.");
            }else {
                Toast.makeText(this, "Error al exportar a PDF.",
                        Toast.LENGTH_SHORT).show();
            }
        },0,1,true).execute();
    }

    /**
     * First asks whether the tickets should be separate documents or one unified document, then
     * renders the selected orders with TicketTask.
     */
    private void OnAllExportPDF(Integer dispatch, List<Long> ordersIds) {
        String[] namesArr;
        AlertDialog.Builder builder;
        AlertDialog dialog;
        List<String> items = new ArrayList<String>();
        items.add("Documentos individuales");
        items.add("Documento unificado");

        // The list index is the choice passed to TicketTask: 0 for separate documents, 1 for one
        // unified document. The first option is pre-checked.
        namesArr = items.toArray(new String[items.size()]);
        builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(namesArr, 0, null).setTitle("Exportar en:");
        builder.setNegativeButton("Cancelar", (dialog1, id) -> {
            try {
                dialog1.dismiss();
            } catch (Exception ignored) {
            }
        });
        builder.setPositiveButton("Aceptar", (dialog1, id) -> {
            // The position is read before the dialog is dismissed, while its list view is still
            // reachable.
            int selectedPosition = ((AlertDialog) dialog1).getListView().
                    getCheckedItemPosition();
            try {
                dialog1.dismiss();
            } catch (Exception ignored) {
            }
            // Orders are loaded only after the user confirms, so cancelling runs no query.
            List<Object> orders = new ArrayList<>();
            orders.addAll(persistenceController.getOrderRepository().
                    getOrdersByDispatch(baseApplication.getSession(), Long.valueOf(dispatch), state,
                            ordersIds));

            showProgressBar(R.string.ticket_orders);
            new TicketTask(this, progressDialog, orders, (status, folder, files) -> {
                dismissProgressBar();
                if(status){
                    Log.e(com.zalmerel.distributor.view.activity.order.OrderDetailActivity.class.getName(),
                            "Full Path: " + folder);
                    OnExplorerAsQuestion(folder,files,"Las órdenes han sido exportada.");
                }else {
                    Toast.makeText(this, "Error al exportar a PDF.",
                            Toast.LENGTH_SHORT).show();
                }
            }, selectedPosition, 1, true)
                    .execute();
        });
        dialog = builder.create();
        dialog.show();
    }
}
