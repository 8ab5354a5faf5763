/*
 * Shows one delivery order's voucher and lets the courier confirm it, call the recipient, print or
 * export it, and add or view notes and photos tied to that order. The order is loaded from the
 * local repository in initView, which also sets which buttons are shown, and is loaded again after
 * every confirmation so the screen reflects the stored state. Location permission is asked for at
 * start; granted, a LocationListener keeps the latest fix in lat, lng and accuracy, which the
 * confirm and incident sheets read later. Confirmation saves the order locally, posts it to the
 * order service, and on a 200 reply uploads pending annotations one by one from a shared queue.
 * Going back returns the order's new state to the caller only if it changed while this screen was
 * open.
 */
package com.zalmerel.distributor.view.activity.order;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.data.LocationRepository;
import com.zalmerel.distributor.logic.task.PrintNetworkTask;
import com.zalmerel.distributor.logic.task.TicketTask;
import com.zalmerel.distributor.persistence.domain.ConfirmOrder;
import com.zalmerel.distributor.persistence.domain.Coordinate;
import com.zalmerel.distributor.persistence.domain.DeliveryVoucherJSON;
import com.zalmerel.distributor.persistence.domain.GeoConfirm;
import com.zalmerel.distributor.persistence.domain.Observation;
import com.zalmerel.distributor.persistence.domain.PhotoConfirm;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.printer.BluetoothPrinterActivity;
import com.zalmerel.distributor.view.activity.BaseActivity;
import com.zalmerel.distributor.view.activity.ViewAnnotation;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.fragment.AddCommentBottomSheet;
import com.zalmerel.distributor.view.fragment.AnnotationPhotoBottomSheet;
import com.zalmerel.distributor.view.fragment.AppSettingBottomSheet;
import com.zalmerel.distributor.view.fragment.ConfirmBottomSheet;
import com.zalmerel.distributor.view.fragment.ConfirmIncidentsBottomSheet;
import com.zalmerel.distributor.view.impl.IObservation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Most actions read eOrder, so they depend on initView having run; the field is assigned nowhere
 * else.
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * These keys name the extras read from the starting intent and also the extras put in the
     * result sent back when the user goes home.
     */
    public static final String ORDER_ID = "ORDER_ID";
    public static final String POSITION_LIST_ORDER = "POSITION_LIST_ORDER";
    public static final String ORDER_STATUS = "ORDER_STATUS";
    private static final int REQUEST_SELECT_TAKE = 3;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.orderid)
    TextView orderid;

    /**
     * Taken in onCreate and used to pick a location provider, to require GPS before confirming,
     * and to stop updates in onDestroy.
     */
    LocationManager locationManager;

    @BindView(R.id.webviewValeEntrega)
    WebView webviewValeEntrega;

    @BindView(R.id.fabMenuConfirm)
    FloatingActionsMenu fabMenuConfirm;

    @BindView(R.id.fbConfirm)
    FloatingActionButton fbConfirm;

    @BindView(R.id.fbCall)
    FloatingActionButton fbCall;

    @BindView(R.id.fbPrinter)
    FloatingActionButton fbPrinter;

    @BindView(R.id.fbViewAnnotation)
    FloatingActionButton fbViewAnnotation;

    @BindView(R.id.fbAddAnnotation)
    FloatingActionButton fbAddAnnotation;

    @BindView(R.id.fbViewConfirmIncidents)
    FloatingActionButton fbViewConfirmIncidents;

    @BindView(R.id.layoutOrderReposition)
    LinearLayout layoutOrderReposition;

    @BindView(R.id.txtStatus)
    TextView txtStatus;

    @BindView(R.id.txtReposition)
    TextView txtReposition;

    Uri outputFileUri;
    String pathImage = "";
    /**
     * The -1 sentinel lets initView record the state only on its first run, so later reloads after
     * a confirmation do not overwrite the starting state that the home button compares against.
     */
    private Long statusOrder = -1L;
    /**
     * Empty strings until the first location fix arrives; the confirm listener treats either one
     * still empty as the notSync case.
     */
    String lat = "", lng = "";
    /**
     * Starts at 1000, above the 200-meter limit used on confirmation, so an order confirmed before
     * any fix is flagged lowAccuracy unless a later check overrides it.
     */
    float accuracy = Float.parseFloat("1000");

    /**
     * Replaced with a fresh copy from the repository every time initView runs.
     */
    EOrder eOrder;

    /**
     * The starting intent's extras, kept as one instance; the confirm and incident actions write
     * lat, lng and ORDER_ID into it and pass it as the bottom sheet's arguments, and initView
     * reads ORDER_ID from it again on each reload.
     */
    private Bundle bundle;

    @BindView(R.id.layoutViewNote)
    LinearLayout layoutViewNote;

    /**
     * Opened from the note row, which initView shows only when the order has a non-empty note.
     */
    private void viewNote() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(eOrder.getNote()).setTitle("Nota");
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));
        getSupportActionBar().setTitle("Vale de entrega");

        bundle = getIntent().getExtras();

        fbPrinter.setOnClickListener(printerClickListener);
        fbConfirm.setOnClickListener(confirmClickListener);
        fbCall.setOnClickListener(callClickListener);
        fbViewAnnotation.setOnClickListener(annotationClickListener);
        fbAddAnnotation.setOnClickListener(addAnnotationClickListener);
        fbViewConfirmIncidents.setOnClickListener(addConfirmIncidentsClickListener);
        this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location permission is requested after 10 ms and the order is loaded after 30 ms, both
        // posted to the main thread, so neither blocks onCreate and the permission request goes
        // first.
        new Handler().postDelayed(() -> OnGPSOrLocationMap(), 10);
        new Handler().postDelayed(() -> initView(), 30);
        layoutViewNote.setOnClickListener(view -> viewNote());
    }

    /**
     * Loads the order by the ORDER_ID extra and the current session, then renders its voucher and
     * sets status text and button visibility from its state.
     */
    private void initView() {
        eOrder = persistenceController.getOrderRepository().getOrder(bundle.getLong(ORDER_ID), baseApplication.getSession());

        // Only the first call records the state; for example an order loaded as assigned keeps
        // statusOrder at that value even after initView runs again following a confirmation.
        if (statusOrder.equals(-1L)) {
            statusOrder = eOrder.getState();
        }

        orderid.setText(String.valueOf(eOrder.getTransationID()));

        webviewValeEntrega.getSettings().setJavaScriptEnabled(true);
        // The voucher is stored as an HTML string, so it is loaded as inline data with no base URL
        // rather than fetched.
        webviewValeEntrega.loadDataWithBaseURL(null, eOrder.getValeHtml(), "text/html", "utf-8", null);

        // Confirmed and cancelled orders hide the confirm button; assigned orders and any state
        // not matched below keep it visible; call and print stay visible in every branch.
        if (eOrder.getState().equals(Utils.CONFIRM_ORDER) ||
                eOrder.getState().equals(Utils.CANCEL_ORDER)) {

            txtStatus.setText(eOrder.getState().equals(Utils.CONFIRM_ORDER)
                    ? "Confirmada"
                    : "Cancelada");
            fbConfirm.setVisibility(View.GONE);
            fbCall.setVisibility(View.VISIBLE);
            fbPrinter.setVisibility(View.VISIBLE);

        } else if (eOrder.getState().equals(Utils.ASSIGNED_ORDER)) {

            txtStatus.setText("Sin Confirmar");
            fbConfirm.setVisibility(View.VISIBLE);
            fbCall.setVisibility(View.VISIBLE);
            fbPrinter.setVisibility(View.VISIBLE);

        } else if (eOrder.getState().equals(Utils.ORDER_HISTORY)) {

            txtStatus.setText("Confirmada y Archivada");
            fbConfirm.setVisibility(View.GONE);
            fbCall.setVisibility(View.VISIBLE);
            fbPrinter.setVisibility(View.VISIBLE);

        } else {
            txtStatus.setText("Sin Confirmar");
            fbConfirm.setVisibility(View.VISIBLE);
            fbCall.setVisibility(View.VISIBLE);
            fbPrinter.setVisibility(View.VISIBLE);
        }

        // Both optional rows are hidden first and shown again only when they apply, so a reload
        // after the order changes cannot leave a stale row visible.
        layoutViewNote.setVisibility(View.GONE);
        if (!eOrder.getNote().isEmpty()) {
            layoutViewNote.setVisibility(View.VISIBLE);
        }

        layoutOrderReposition.setVisibility(View.GONE);
        // Reposition orders get a banner built from the same transaction ID shown in the header.
        if (eOrder.getOrderReposition()) {
            layoutOrderReposition.setVisibility(View.VISIBLE);
            txtReposition.setText("REPOSICIÓN de la orden: " + eOrder.getTransationID());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_order_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The PDF item exports this order; the toolbar's home arrow closes the screen with a
        // result.
        int id = item.getItemId();
        switch (id) {
            case R.id.item_pdf:
                OnExportPdf();
                return true;
            case android.R.id.home:
                Intent ii = new Intent();
                // RESULT_OK with position, ID and new state is sent only when the stored state
                // differs from the one recorded on first load; POSITION_LIST_ORDER falls back to
                // -1 when the caller did not send it.
                if (!eOrder.getState().equals(statusOrder)) {
                    ii.putExtra(POSITION_LIST_ORDER, bundle.getInt(POSITION_LIST_ORDER, -1));
                    ii.putExtra(ORDER_ID, bundle.getLong(ORDER_ID));
                    ii.putExtra(ORDER_STATUS, eOrder.getState());
                    setResult(RESULT_OK, ii);
                } else {
                    setResult(RESULT_CANCELED, ii);
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs TicketTask on a one-item list holding only this order, passing the saved GROUP_BY_DATE
     * preference with 0 as its default; the callback always closes the progress bar before
     * reporting the result.
     */
    private void OnExportPdf() {
        showProgressBar(R.string.ticket_orders);
        List<Object> orders = new ArrayList<>();
        orders.add(eOrder);
        new TicketTask(this, progressDialog, orders, new TicketTask.IGeneratePDF() {
            @Override
            public void onFinish(Boolean status, String folder, final List<String> files) {
                dismissProgressBar();

                if (status) {
                    Log.e(OrderDetailActivity.class.getName(), "Full Path: " + folder);
                    OnExplorerAsQuestion(folder, files);
                } else {
                    Toast.makeText(OrderDetailActivity.this, "Error al exportar a PDF.", Toast.LENGTH_SHORT).show();
                }
            }
        }, 0, Preferences.getIntPreference(OrderDetailActivity.this, "GROUP_BY_DATE", 0), true).execute();
    }

    /**
     * After a successful export, offers to stay on this screen or open the generated files in
     * ViewReportActivity.
     */
    private void OnExplorerAsQuestion(String folder, final List<String> files) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("La orden ha sido exportada. Revisa tu memoria interna o externa.\n\nCarpeta:\n" + folder)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_app_logo);

        builder.setPositiveButton("Aceptar", (dialog, id) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        });

        builder.setNegativeButton("Mostrar", (dialog, id) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            // The file list is copied into an ArrayList because putStringArrayListExtra accepts
            // only that type.
            ArrayList<String> arrays = new ArrayList<>();
            arrays.addAll(files);
            Intent ii = new Intent(OrderDetailActivity.this, ViewReportActivity.class);
            ii.putStringArrayListExtra("files", arrays);
            startActivity(ii);
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Lambdas bound once as fields so onCreate can attach them to the floating buttons.
     */
    private View.OnClickListener printerClickListener = view -> OnPrinter();
    private View.OnClickListener confirmClickListener = view -> OnConfirmOrder();
    private View.OnClickListener callClickListener = view -> OnCall();
    private View.OnClickListener annotationClickListener = view -> OnViewAnnotation();

    /**
     * Holds the chosen number between the choice dialog and the permission callback, since
     * takeCall runs only after CALL_PHONE is granted.
     */
    String phoneNumber = "";

    /**
     * Reads the recipient phones from the order's voucher JSON, lets the user pick one, then asks
     * for CALL_PHONE; the call itself happens in takeCall once the permission is granted.
     */
    private void OnCall() {
        fabMenuConfirm.collapse();
        String[] names;
        Gson gson = new Gson();
        Type type = new TypeToken<DeliveryVoucherJSON>() {
        }.getType();
        try {
            DeliveryVoucherJSON deliveryVoucherJSON = gson.fromJson(eOrder.getValeJson(), type);
            List<String> items = new ArrayList<>();

            // Each phone is kept only if it has more than 7 characters; a 7-character value is
            // skipped and an 8-character one is kept, in the order cell, work, then home phone.
            if (deliveryVoucherJSON.DestCellPhone != null
                    && !deliveryVoucherJSON.DestCellPhone.isEmpty() && deliveryVoucherJSON.DestCellPhone.length() > 7)
                items.add(deliveryVoucherJSON.DestCellPhone);

            if (deliveryVoucherJSON.DestWorkPhone != null
                    && !deliveryVoucherJSON.DestWorkPhone.isEmpty() && deliveryVoucherJSON.DestWorkPhone.length() > 7)
                items.add(deliveryVoucherJSON.DestWorkPhone);

            if (deliveryVoucherJSON.DestPhone != null
                    && !deliveryVoucherJSON.DestPhone.isEmpty() && deliveryVoucherJSON.DestPhone.length() > 7)
                items.add(deliveryVoucherJSON.DestPhone);

            if (items.isEmpty()) {
                Toast.makeText(this, "La orden no tiene asignado un teléfono.", Toast.LENGTH_LONG).show();
                return;
            }

            // The list is shown with index 0 preselected, so pressing Llamar without touching it
            // calls the first number collected.
            names = items.toArray(new String[items.size()]);
            new AlertDialog.Builder(this).setTitle("Selecccione el #")
                    .setSingleChoiceItems(names, 0, null)
                    .setPositiveButton("Llamar", (dialog, whichButton) -> {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }

                        // The choice is read from the dialog's list view because the single-choice
                        // listener passed above is null.
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        phoneNumber = items.get(selectedPosition);
                        // Uses the same AppPermissionListener as the location request;
                        // showPermissionGranted tells the two apart by the permission name.
                        Dexter
                                .withActivity(this)
                                .withPermission(Manifest.permission.CALL_PHONE)
                                .withListener(new AppPermissionListener(this))
                                .check();
                    })
                    .show();
        } catch (JsonSyntaxException e) {

        }
    }

    /**
     * Shows a snackbar and stops when the order has no annotations stored locally under its
     * transaction ID; otherwise the user picks which kind to open.
     */
    private void OnViewAnnotation() {
        fabMenuConfirm.collapse();
        List<EAnnotationOrder> annotationOrders = persistenceController.getAnnotationOrderRepository().getAnnotationOrder(eOrder.getTransationID());
        if (annotationOrders.isEmpty()) {
            showSnackbar(toolbar, "La orden no tiene anotaciones.");
            return;
        }

        // Index 0 opens ViewAnnotation with type and option 2, index 1 with type and option 0.
        CharSequence[] names = {"Observaciones", "Foto-confirmación"};
        new AlertDialog.Builder(this).setSingleChoiceItems(names, 0, null)
                .setTitle("Seleccione un tipo de anotación")
                .setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }

                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    switch (selectedPosition) {
                        case 0:
                            Intent i = new Intent(OrderDetailActivity.this, ViewAnnotation.class);
                            i.putExtra("orderId", eOrder.getTransationID());
                            i.putExtra("type", 2);
                            i.putExtra("option", 2);
                            startActivity(i);
                            break;

                        case 1:
                            Intent ii = new Intent(OrderDetailActivity.this, ViewAnnotation.class);
                            ii.putExtra("orderId", eOrder.getTransationID());
                            ii.putExtra("type", 0);
                            ii.putExtra("option", 0);
                            startActivity(ii);
                            break;
                    }
                }).setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss()).show();
    }

    /**
     * A confirmed order is refused here with a message, before any printer is chosen.
     */
    private void OnPrinter() {
        fabMenuConfirm.collapse();
        if (eOrder.getState().equals(Utils.CONFIRM_ORDER)) {
            showSnackbar(toolbar, "La orden está confirmada.");
            return;
        }

        // Both printer paths take a list of transaction IDs as strings, here holding just this
        // order.
        final ArrayList<String> transactions = new ArrayList<>();
        transactions.add(String.valueOf(eOrder.getTransationID()));

        // 0: Bluetooth printer, 1: network printer
        int mode = Preferences.getIntPreference(this, "MODE_PRINTER_USE", 0);
        switch (mode) {
            case 0:
                Intent intent = new Intent(this, BluetoothPrinterActivity.class);
                intent.putStringArrayListExtra("ids", transactions);
                startActivity(intent);
                break;

            case 1:
                showProgressBar("Impresión de tickets");
                // The network print task starts 500 ms after the progress dialog is shown and
                // receives that dialog along with the persistence controller and session.
                new Handler().postDelayed(
                        () -> new PrintNetworkTask(
                                OrderDetailActivity.this,
                                transactions,
                                0,
                                progressDialog,
                                persistenceController,
                                baseApplication.getSession()).execute(), 500);

                break;
            default:
                break;
        }
    }

    /**
     * Lets the user add either a photo confirmation, which is uploaded through
     * addPhotoConfirmService, or a text comment, which goes through OnAddComments.
     */
    private View.OnClickListener addAnnotationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            fabMenuConfirm.collapseImmediately();
            CharSequence[] names = {"Foto-Confirmación", "Comentario/observación"};
            // Preselects index 1, so accepting without a choice adds a comment rather than a
            // photo.
            new AlertDialog.Builder(OrderDetailActivity.this).setSingleChoiceItems(names, 1, null)
                    .setTitle("Seleccione")
                    .setCancelable(true)
                    .setPositiveButton("Aceptar", (dialog, whichButton) -> {
                        dialog.dismiss();

                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        switch (selectedPosition) {
                            case 1:
                                OnAddComments();
                                break;

                            case 0:
                                // Any photo sheet still open is dismissed and dropped first, so
                                // the field only ever tracks the one just shown.
                                if (annotationPhotoBottomSheet != null) {
                                    annotationPhotoBottomSheet.dismiss();
                                    annotationPhotoBottomSheet = null;
                                }
                                Bundle pBundle = new Bundle();
                                pBundle.putLong("orderId", eOrder.getTransationID());
                                annotationPhotoBottomSheet = AnnotationPhotoBottomSheet.newInstance(pBundle);
                                annotationPhotoBottomSheet.addPhotoAnnotationListener(eAnnotationOrder -> {
                                    addPhotoConfirmService(eAnnotationOrder);
                                });
                                annotationPhotoBottomSheet.show(getSupportFragmentManager(), "AnnotationPhotoBottomSheet");
                                break;
                        }
                    })
                    .setNegativeButton("Cancelar", (dialog, whichButton) -> dialog.dismiss())
                    .show();
        }
    };


    /**
     * Opens the incident sheet with the last known lat and lng, which are still empty strings if
     * no fix has arrived yet.
     */
    private View.OnClickListener addConfirmIncidentsClickListener = view -> {
        fabMenuConfirm.collapse();
        bundle.putString("lat", lat);
        bundle.putString("lng", lng);
        bundle.putLong(ORDER_ID, eOrder.getTransationID());
        ConfirmIncidentsBottomSheet confirmIncidents = ConfirmIncidentsBottomSheet.newInstance(bundle);
        confirmIncidents.addConfirmOrderListener(aBundle -> {
            aBundle.putBoolean("incidence", true);
            onOrderConfirmed(aBundle);
        });
        confirmIncidents.show(getSupportFragmentManager(), "ConfirmIncidentsBottomSheet");
    };

    /**
     * The comment sheet reports the saved annotation through observationListener, which uploads it
     * via addObservationService.
     */
    private void OnAddComments() {
        fabMenuConfirm.collapse();
        Bundle pBundle = new Bundle();
        pBundle.putLong("orderId", eOrder.getTransationID());
        pBundle.putLong("type", 0L);
        AddCommentBottomSheet addCommentBottomSheet = AddCommentBottomSheet.newInstance(pBundle);
        addCommentBottomSheet.addObservationListener(observationListener);
        addCommentBottomSheet.show(getSupportFragmentManager(), "AddCommentBottomSheet");
    }

    /**
     * Runs from onCreate; once ACCESS_FINE_LOCATION is granted, showPermissionGranted starts
     * location updates through takeGPS.
     */
    private void OnGPSOrLocationMap() {
        fabMenuConfirm.collapse();
        Dexter
                .withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new AppPermissionListener(this))
                .check();
    }

    /**
     * Shared by the location and call permission requests; it only forwards each outcome to the
     * activity, which decides what to do by permission name.
     */
    public class AppPermissionListener implements PermissionListener {

        private final OrderDetailActivity activity;

        public AppPermissionListener(OrderDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            activity.showPermissionGranted(response.getPermissionName());
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            activity.showPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
            activity.showPermissionRationale(token);
        }
    }

    /**
     * Any other permission name is ignored.
     */
    public void showPermissionGranted(String permission) {
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            takeGPS();
        } else if (permission.equals(Manifest.permission.CALL_PHONE)) {
            takeCall();
        }
    }

    private void takeCall() {
        Intent ii = new Intent(Intent.ACTION_VIEW);
        // Spaces are removed before building the tel: URI, and ACTION_VIEW hands that URI to the
        // phone app rather than placing the call directly.
        ii.setData(Uri.parse("tel:" + phoneNumber.replace(" ", "").trim()));
        startActivity(ii);
    }

    /**
     * Keeps only the most recent fix; each update overwrites lat, lng and accuracy, which
     * OnConfirmOrder and the incident sheet read when they open.
     */
    LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());
            // Location accuracy is in meters, the unit the 200 limit in the confirm listener is
            // checked against.
            accuracy = location.getAccuracy();
            Log.e(OrderDetailActivity.class.getName(), "Latitude:" + lat + ", Longitude:" + lng + ", Accuracy:" + accuracy);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e("Latitude", "status");
        }

        public void onProviderEnabled(String provider) {
            Log.e("Latitude", "enable");
        }

        public void onProviderDisabled(String provider) {
            Log.e("Latitude", "disable");
        }
    };


    /**
     * Prefers the network provider, falls back to GPS, and shows the settings dialog when neither
     * is enabled; updates use 0 ms and 0 m, so every change reaches locationListener.
     */
    @SuppressLint("MissingPermission")
    private void takeGPS() {
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isNetworkEnabled) {
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isGpsEnabled) {
                showSettingsAlert();
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
        } else {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
    }

    /**
     * Updates are removed before the activity goes away so locationListener stops receiving fixes
     * once the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        this.locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Sends the user to the system location settings; nothing is retried when they come back.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialog.setTitle("Configuración de GSP");
        alertDialog.setMessage("GPS no habilitado. Quieres ir al menu de configuración?");
        alertDialog.setPositiveButton(getString(R.string.setting), (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        });

        alertDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        alertDialog.show();
    }

    /**
     * Shows the same toast whether or not the denial is permanent.
     */
    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {
        Toast.makeText(getBaseContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(final PermissionToken token) {
        // Cancel stops the request and OK lets Dexter continue it; closing the dialog in any other
        // way also cancels it through the dismiss listener.
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> {
                            dialog.dismiss();
                            token.cancelPermissionRequest();
                        })
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> {
                            dialog.dismiss();
                            token.continuePermissionRequest();
                        })
                .setOnDismissListener(dialog -> token.cancelPermissionRequest())
                .show();
    }

    /**
     * Tracks the open confirm sheet so a second tap dismisses the old one before a new one is
     * shown.
     */
    ConfirmBottomSheet confirmBottomSheet = null;

    private PhotoConfirm createPhotoConfirm(EAnnotationOrder eAnnotationOrder) {
        PhotoConfirm photoConfirm = new PhotoConfirm();
        // The annotation's time is in milliseconds and is sent in whole seconds; 12,345 ms becomes
        // 12.
        photoConfirm.date = eAnnotationOrder.getCurrent().getTime() / 1000;
        photoConfirm.fldiddistribuidor = baseApplication.getSession().getDistributor();
        photoConfirm.fldTransaction = eAnnotationOrder.getOrderId();
        photoConfirm.photo = eAnnotationOrder.getBody();

        return photoConfirm;
    }

    /**
     * Uploads a photo annotation; success stores it with sync false, failure stores it with sync
     * true so it stays pending for a later sync.
     */
    private void addPhotoConfirmService(EAnnotationOrder eAnnotationOrder) {
        showProgressBar(R.string.geo_confirm_order);
        String auth = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());

        // An annotation saved without an order ID takes this order's transaction ID and is saved
        // again before the request, so the upload and the local row carry the same ID.
        if (eAnnotationOrder.getOrderId() == 0L) {
            eAnnotationOrder.setOrderId(eOrder.getTransationID());
            persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);
        }

        PhotoConfirm photoConfirm = createPhotoConfirm(eAnnotationOrder);
        // The connection timeout is raised to 200000 for this upload and set back to 20000 as soon
        // as the callback runs, whatever the outcome.
        controllerManager.getConnectionController().setTimeOut(200000);
        serviceController.getOrderService().addPhotoConfirmOrder((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            dismissProgressBar();

            // Both branches record the session user on the annotation; only the sync flag and the
            // message differ.
            if (success) {
                eAnnotationOrder.setUserId(baseApplication.getSession().getId());
                eAnnotationOrder.setSync(false);
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);

                OnShowDialog("Orden #:" + eOrder.getTransationID(), "La fotografía ha sido guardada satisfactoriamente.");
                Log.e(OrderDetailActivity.class.getName(), "geoConfirmationService Ok: " + photoConfirm.fldTransaction);

            } else {
                eAnnotationOrder.setUserId(baseApplication.getSession().getId());
                eAnnotationOrder.setSync(true);
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);
                OnShowDialog("Orden #:" + eOrder.getTransationID(), "La anotación (Fotográfica) ha sido guardada offline, quedando pendiente a sincronizar.");
            }
        }, auth, photoConfirm, baseApplication.getSession());
    }

    /**
     * Tracks the open photo sheet so adding a new photo dismisses the previous one.
     */
    AnnotationPhotoBottomSheet annotationPhotoBottomSheet = null;

    /**
     * Shown by OnConfirmOrder when GPS is off; it cannot be dismissed by tapping outside, so the
     * user must pick enable or cancel.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Tu GPS parece deshabilitado, debes habilitarlo para confirmar.")
                .setCancelable(false)
                .setPositiveButton("Habilitar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the confirm sheet with the latest location and, when the sheet reports back, fills the
     * order with the delivery data, saves it locally and posts the confirmation.
     */
    private void OnConfirmOrder() {
        // Confirmation checks the GPS provider itself, even though takeGPS may be listening to the
        // network provider.
        if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        } else {

            if (confirmBottomSheet != null) {
                try {
                    confirmBottomSheet.dismiss();
                } catch (Exception e) {
                }
                confirmBottomSheet = null;
            }
            fabMenuConfirm.collapse();

            // The same extras bundle carries lat, lng and ORDER_ID into the sheet, so any keys the
            // caller put in it are passed along too.
            bundle.putString("lat", lat);
            bundle.putString("lng", lng);
            bundle.putLong(ORDER_ID, eOrder.getTransationID());
            confirmBottomSheet = ConfirmBottomSheet.newInstance(bundle);
            confirmBottomSheet.addConfirmOrderListener(this::onOrderConfirmed);
            LocationRepository.getInstance(getApplicationContext()).setInterval(1000);
            confirmBottomSheet.show(getSupportFragmentManager(), "ConfirmBottomSheet");
        }
    }

    /**
     * Receives what the confirm sheet or the incident sheet returns. Here bundle is the one the
     * sheet returns, not the field, and its lat and lng are the ones used below.
     */
    private void onOrderConfirmed(Bundle bundle) {
                // Later checks overwrite earlier ones, so the order is notSync over lowAccuracy
                // over outOfPlace over the default; for example outOfPlace with accuracy 50 and an
                // empty lat ends as notSync.
                eOrder.setCoordinateObservation("Should be Ok");
                if (bundle.containsKey("outOfPlace")) {
                    eOrder.setCoordinateObservation("outOfPlace");
                }

                // A fix less precise than 200 meters, or no fix at all since accuracy starts at
                // 1000, gives lowAccuracy.
                if (accuracy > 200) {
                    eOrder.setCoordinateObservation("lowAccuracy");
                }

                if (lat.isEmpty() || lng.isEmpty()) {
                    eOrder.setCoordinateObservation("notSync");
                }

                // An out-of-place delivery stores empty coordinates in both the delivery and
                // confirmed fields; otherwise both take the sheet's lat and lng.
                if (bundle.containsKey("outOfPlace")) {
                    eOrder.setLat("");
                    eOrder.setLng("");
                    eOrder.setConfirmedLat("");
                    eOrder.setConfirmedLng("");
                } else {
                    eOrder.setLat(bundle.getString("lat"));
                    eOrder.setLng(bundle.getString("lng"));
                    eOrder.setConfirmedLat(bundle.getString("lat"));
                    eOrder.setConfirmedLng(bundle.getString("lng"));
                }

                eOrder.setConfirmedShippingClient(new Date());
                // The order is marked pending sync, as failed annotation uploads are, and saved as
                // confirmed before the request is made, so the local state changes even if the
                // service never answers.
                eOrder.setSync(true);
                eOrder.setCi(bundle.getString("ci"));
                eOrder.setName(bundle.getString("name"));
                eOrder.setIncidence(bundle.getBoolean("incidence", false));
                eOrder.setState(Utils.CONFIRM_ORDER);

                // Saved before confirmOrderService so the initView in its callback reloads the
                // confirmed state and the home button reports the change.
                persistenceController.getOrderRepository().update(eOrder);
                confirmOrderService(eOrder, bundle.getIntegerArrayList("productsWithIncidence"), bundle.getString("annotation"));
    }

    View.OnClickListener onClickListener = view -> onStartSetting();

    private void onStartSetting() {
        AppSettingBottomSheet appSettingBottomSheet = AppSettingBottomSheet.newInstance(new Bundle());
        appSettingBottomSheet.show(getSupportFragmentManager(), "AppSettingBottomSheet");
    }

    /**
     * Builds the request body from the saved order; null name, ci, lat and lng become empty
     * strings and a null incidence becomes false, while Status is always 1.
     */
    private ConfirmOrder createConfirmOrder(EOrder eOrder, ArrayList<Integer> items, String annotation) {
        ConfirmOrder confirmOrder = new ConfirmOrder();

        confirmOrder.IdDistributor = baseApplication.getSession().getDistributor();
        confirmOrder.IdTransaction = eOrder.getTransationID();
        confirmOrder.Status = 1;
        // The delivery time is sent in seconds, taken from the confirmed date or from now when
        // none is set; 12,345 ms becomes 12.
        confirmOrder.DeliveryClientDate = eOrder.getConfirmedShippingClient() == null ? (new Date()).getTime() / 1000 : eOrder.getConfirmedShippingClient().getTime() / 1000;
        confirmOrder.name = eOrder.getName() == null ? "" : eOrder.getName();
        confirmOrder.ci = eOrder.getCi() == null ? "" : eOrder.getCi();
        confirmOrder.latitude = eOrder.getLat() == null ? "" : eOrder.getLat();
        confirmOrder.longitude = eOrder.getLng() == null ? "" : eOrder.getLng();
        confirmOrder.incidence = eOrder.getIncidence() == null ? false : eOrder.getIncidence();
        confirmOrder.items = items;
        confirmOrder.annotation = annotation;
        confirmOrder.coordinateObservation = eOrder.getCoordinateObservation();

        return confirmOrder;
    }

    /**
     * Posts the confirmation with a raised timeout and, on a 200 reply, starts uploading this
     * order's pending annotations before reporting success.
     */
    private void confirmOrderService(EOrder eOrder, ArrayList<Integer> itemIds, String annotation) {
        showProgressBar(R.string.confirmed_order);
        String auth = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());

        ConfirmOrder confirmOrder = createConfirmOrder(eOrder, itemIds, annotation);
        // Raised for this request only; the first line of the callback sets it back to 20000.
        controllerManager.getConnectionController().setTimeOut(200000);

        Log.e(OrderDetailActivity.class.getName(), new Gson().toJson(confirmOrder));
        serviceController.getOrderService().confirmOrderService((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            // Reloads the order at once so the buttons and status match the saved confirmed state
            // whatever the reply.
            initView();

            if (success) {
                // The reply's code is read as a string and parsed, so 200 and 303 lead to
                // different messages even though both arrive as success.
                if (Integer.valueOf(result.get("code").toString()) == 200) {
                    // Fills the shared queue with this order's pending annotations; when it is
                    // empty the flow ends here, otherwise the progress bar stays up and the upload
                    // chain closes it.
                    annotationOrders = persistenceController.getOrderRepository().getPendingByOrderSync(eOrder.getTransationID());
                    if (annotationOrders.isEmpty()) {
                        dismissProgressBar();
                        OnShowDialog("Orden #: " + eOrder.getTransationID(), "Las orden ha sido confirmada.");
                        Log.e(OrderDetailActivity.class.getName(), "confirmOrderService Ok: " + confirmOrder.IdTransaction);
                    } else {
                        // Starts the chain with the first entry; each successful upload pops the
                        // next until the queue is empty.
                        OnUploadAnnotation(annotationOrders.pop());
                    }

                } else if (Integer.valueOf(result.get("code").toString()) == 303) {
                    // A 303 reply is reported to the user as an offline confirmation waiting to be
                    // synced.
                    dismissProgressBar();
                    OnShowDialog("Orden #: " + eOrder.getTransationID(), "La orden ha sido confirmada offline, quedando pendiente a sincronizar.");
                    Log.e(OrderDetailActivity.class.getName(), "confirmOrderService Not confirmed 303: " + confirmOrder.IdTransaction);
                }
            } else {
                // A failed request leaves the order as saved locally, with sync set, and tells the
                // user it is pending.
                dismissProgressBar();
                OnShowDialog("Orden #: " + eOrder.getTransationID(), "La orden ha sido confirmada offline, quedando pendiente a sincronizar.");
            }
        }, auth, confirmOrder, baseApplication.getSession());
    }

    /**
     * Queue of pending entries, each a map with an action and an entity_id, shared by
     * confirmOrderService and the upload methods that pop from it.
     */
    LinkedList<HashMap<String, Object>> annotationOrders = new LinkedList<>();

    /**
     * Receives the annotation created by the comment sheet as a plain object and casts it before
     * uploading.
     */
    private IObservation observationListener = object -> {
        EAnnotationOrder eAnnotationOrder = (EAnnotationOrder) object;
        addObservationService(eAnnotationOrder);
    };

    /**
     * Uploads a text observation; unlike the photo path, the row is written with create in the
     * callback, with sync false on success and true on failure.
     */
    private void addObservationService(EAnnotationOrder eAnnotationOrder) {
        showProgressBar(R.string.observation_confirm_order);

        // Gives the annotation this order's transaction ID when it has none, so the request built
        // below is sent for the right order.
        if (eAnnotationOrder.getOrderId() == 0L) {
            eAnnotationOrder.setOrderId(eOrder.getTransationID());
            persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);
        }

        String auth = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        controllerManager.getConnectionController().setTimeOut(200000);
        Observation observation = createObservationOrder(eAnnotationOrder);
        serviceController.getOrderService().addObservationOrder((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            dismissProgressBar();

            // Both outcomes keep the observation locally and record the session user; only the
            // sync flag and message differ.
            if (success) {
                eAnnotationOrder.setUserId(baseApplication.getSession().getId());
                eAnnotationOrder.setSync(false);
                persistenceController.getAnnotationOrderRepository().create(eAnnotationOrder);
                OnShowDialog("Orden #:" + eOrder.getTransationID(), "La observación ha sido guardada satisfactoriamente.");
            } else {
                eAnnotationOrder.setUserId(baseApplication.getSession().getId());
                eAnnotationOrder.setSync(true);
                persistenceController.getAnnotationOrderRepository().create(eAnnotationOrder);
                OnShowDialog("Orden #:" + eOrder.getTransationID(), "La observación ha sido guardada offline, quedando pendiente a sincronizar.");
            }
        }, auth, observation, baseApplication.getSession());
    }

    /**
     * Routes a queued entry to the uploader for its action type; each uploader pops the next entry
     * on success.
     */
    private void OnUploadAnnotation(HashMap<String, Object> pop) {
        if (pop.get("action").equals("annotation_audio")) {
            OnSynAnnotationOrderAudio(pop);
        } else if (pop.get("action").equals("annotation_gps")) {
            OnSynAnnotationOrderGPS(pop);
        } else if (pop.get("action").equals("annotation_image")) {
            OnSynAnnotationOrderImage(pop);
        } else if (pop.get("action").equals("annotation_observation")) {
            OnSynAnnotationOrderObservation(pop);
        }
    }

    /**
     * Loads the queued observation by its entity_id, uploads it, and on success clears its sync
     * flag and moves to the next entry.
     */
    private void OnSynAnnotationOrderObservation(final HashMap<String, Object> pop) {
        updateTitleProgressBar("Subiendo las observaciones");
        // The entity ID is stored as an object in the map and is converted to a string key for the
        // lookup.
        EAnnotationOrder eAnnotationOrder = persistenceController.getAnnotationOrderRepository()
                .byPrimaryKey(pop.get("entity_id").toString());

        String auth = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        controllerManager.getConnectionController().setTimeOut(200000);
        Observation observation = createObservationOrder(eAnnotationOrder);
        serviceController.getOrderService().addObservationOrder((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            // The timeout is restored first so it is reset on both the success and failure paths.
            if (success) {
                eAnnotationOrder.setSync(false);
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);

                if (!annotationOrders.isEmpty()) {
                    // Continue with the next pending annotation
                    OnUploadAnnotation(annotationOrders.pop());
                } else {
                    initView();
                    dismissProgressBar();
                    OnShowDialog(getString(R.string.app_name), "La sincronización ha sido un éxito.");
                }

            } else {
                // A failure ends the chain: the screen is reloaded, the progress bar closes, and
                // entries still in the queue are not tried in this run.
                initView();
                dismissProgressBar();
                OnShowDialog("Anotación " + eAnnotationOrder.getOrderId(), "No se pudo subir la observación.");
            }
        }, auth, observation, baseApplication.getSession());
    }

    private void OnSynAnnotationOrderAudio(final HashMap<String, Object> pop) {
    }

    /**
     * Same flow as the observation uploader, but rebuilds a PhotoConfirm from the stored
     * annotation and sends it to the photo endpoint.
     */
    private void OnSynAnnotationOrderImage(final HashMap<String, Object> pop) {
        updateTitleProgressBar("Subiendo Foto-Confirmación");
        EAnnotationOrder eAnnotationOrder = persistenceController.getAnnotationOrderRepository()
                .byPrimaryKey(pop.get("entity_id").toString());

        String auth = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        PhotoConfirm photoConfirm = createPhotoConfirm(eAnnotationOrder);
        controllerManager.getConnectionController().setTimeOut(200000);
        serviceController.getOrderService().addPhotoConfirmOrder((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            if (success) {
                eAnnotationOrder.setSync(false);
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);

                if (!annotationOrders.isEmpty()) {
                    // Continue with the next pending annotation
                    OnUploadAnnotation(annotationOrders.pop());
                } else {
                    initView();
                    dismissProgressBar();
                    OnShowDialog(getString(R.string.app_name), "La sincronización ha sido un éxito.");
                }

            } else {
                initView();
                dismissProgressBar();
                OnShowDialog("Anotación " + eAnnotationOrder.getOrderId(), "No se pudo subir la Foto-Confirmación");
            }
        }, auth, photoConfirm, baseApplication.getSession());
    }

    /**
     * Same flow as the photo uploader, with a GeoConfirm built as PendingActivity builds it from
     * the annotation's {"lat","lng"} body.
     */
    private void OnSynAnnotationOrderGPS(final HashMap<String, Object> pop) {
        updateTitleProgressBar("Subiendo Geo-Confirmación");
        EAnnotationOrder eAnnotationOrder = persistenceController.getAnnotationOrderRepository()
                .byPrimaryKey(pop.get("entity_id").toString());
        Coordinate coordinate = new Gson().fromJson(eAnnotationOrder.getBody(), Coordinate.class);
        GeoConfirm geoConfirm = new GeoConfirm();
        geoConfirm.captureDateTime = new Date();
        geoConfirm.captureTimestamp = Long.valueOf(Utils.GetTimestamp());
        geoConfirm.DistributorName = baseApplication.getSession().getName();
        geoConfirm.idDistributor = baseApplication.getSession().getDistributor();
        geoConfirm.idTransaction = eAnnotationOrder.getOrderId();
        geoConfirm.latitude = coordinate.Lat;
        geoConfirm.longitude = coordinate.Lng;

        String auth = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        controllerManager.getConnectionController().setTimeOut(200000);
        serviceController.getOrderService().addGeoConfirmOrder((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            if (success) {
                eAnnotationOrder.setSync(false);
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);

                if (!annotationOrders.isEmpty()) {
                    // Continue with the next pending annotation
                    OnUploadAnnotation(annotationOrders.pop());
                } else {
                    initView();
                    dismissProgressBar();
                    OnShowDialog(getString(R.string.app_name), "La sincronización ha sido un éxito.");
                }

            } else {
                initView();
                dismissProgressBar();
                OnShowDialog("Anotación " + eAnnotationOrder.getOrderId(), "No se pudo subir la Geo-Confirmación.");
            }
        }, auth, geoConfirm, baseApplication.getSession());
    }

    /**
     * Single-button message dialog used to report the outcome of every upload and confirmation.
     */
    private void OnShowDialog(String title, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(body).setTitle(title).setIcon(R.drawable.ic_app_logo);
        builder.setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the observation request from a stored annotation, using the session's distributor and
     * the annotation's order ID and body text.
     */
    private Observation createObservationOrder(EAnnotationOrder eAnnotationOrder) {
        Observation observation = new Observation();
        observation.IdDistributor = baseApplication.getSession().getDistributor();
        observation.IdTransaction = eAnnotationOrder.getOrderId();
        observation.Observation = eAnnotationOrder.getBody();
        // Converted from milliseconds to whole seconds, as in the photo and confirmation requests.
        observation.ModificationDate = (eAnnotationOrder.getCurrent().getTime() / 1000);

        return observation;
    }
}
