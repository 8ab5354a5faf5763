/*
 * Runs the distributor's map screen for assigned delivery orders. Orders without coordinates and
 * plotted orders appear in two tabs, and plotted orders are drawn on the map as clusters built by
 * ClusteringOrdersTask. The user can pin an order's position, request driving routes, start a
 * shipment and confirm the delivery, attach photos or comments, or call the recipient. Most
 * handlers share currentOrder, shipping, isWorking and clusters. The working flag and the active
 * order id are saved in preferences so onMapReady can restore them. Location fixes from the fused
 * provider move the camera, extend the track file and are reported to the server, and nearly every
 * map call needs mMap, which exists only after onMapReady.
 */
package com.zalmerel.distributor.view.activity.map;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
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
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.logic.common.NotificationUtils;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.logic.impl.ISystemController;
import com.zalmerel.distributor.logic.task.ClusteringOrdersTask;
import com.zalmerel.distributor.logic.task.GraphTask;
import com.zalmerel.distributor.persistence.domain.ConfirmOrder;
import com.zalmerel.distributor.persistence.domain.DeliveryVoucherJSON;
import com.zalmerel.distributor.persistence.domain.Observation;
import com.zalmerel.distributor.persistence.domain.PhotoConfirm;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.activity.map.graph.GraphParam;
import com.zalmerel.distributor.view.activity.order.OrderDetailActivity;
import com.zalmerel.distributor.view.adapter.OrderAdapter;
import com.zalmerel.distributor.view.adapter.ShippingOrderMapAdapter;
import com.zalmerel.distributor.view.common.Dimensioner;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.fragment.AddCommentBottomSheet;
import com.zalmerel.distributor.view.fragment.AnnotationPhotoBottomSheet;
import com.zalmerel.distributor.view.fragment.ConfirmBottomSheet;
import com.zalmerel.distributor.view.impl.IObservation;
import com.zalmerel.distributor.view.impl.IOnclick;
import com.zalmerel.distributor.view.widget.ProgressBarDialog;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.N)
public class ActivityMap extends FragmentActivity implements OnMapReadyCallback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    SupportMapFragment mapFragment;
    @BindView(R.id.recyclerViewMapOrders)
    RecyclerView recyclerViewMapOrders;
    @BindView(R.id.editSearch)
    EditText editSearch;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.swhWorking)
    Switch swhWorking;
    @BindView(R.id.bottomSheetNearby)
    LinearLayout bottomSheetNearby;
    /**
     * Every marker placed by addMarker is appended here so clearOrderMarker can remove them one by
     * one before the map is cleared.
     */
    List<Marker> plots = new ArrayList<>();
    @BindView(R.id.btnConfirmOrder)
    Button btnConfirmOrder;
    @BindView(R.id.btnOptionConfirm)
    RelativeLayout btnOptionConfirm;
    @BindView(R.id.btnOptionClosed)
    RelativeLayout btnOptionClosed;
    @BindView(R.id.txtTitlePoint)
    TextView txtTitlePoint;
    @BindView(R.id.txtAddress)
    TextView txtAddress;
    @BindView(R.id.lytRoutes)
    LinearLayout lytRoutes;
    @BindView(R.id.btnShowDirections)
    Button btnShowDirections;
    @BindView(R.id.btnShippingStart)
    Button btnShippingStart;
    @BindView(R.id.markerPing)
    RelativeLayout markerPing;
    @BindView(R.id.btnMenuOption)
    RelativeLayout btnMenuOption;
    @BindView(R.id.btnPlot)
    Button btnPlot;
    @BindView(R.id.btnCancelPlot)
    Button btnCancelPlot;
    @BindView(R.id.txtDistanceTo)
    TextView txtDistanceTo;
    @BindView(R.id.btnConfirmAddress)
    Button btnConfirmAddress;
    /**
     * Index of the selected tab: 0 shows orders still without coordinates, any other value shows
     * the plotted list and refreshes the map.
     */
    Integer positionTab = 0;
    protected BaseApplication baseApplication = null;
    protected IControllerManager controllerManager = null;
    protected IPersistenceController persistenceController = null;
    protected ISystemController systemController = null;
    /**
     * Passed as the filter argument to the group-date queries. It is never reassigned in this
     * class, so those queries always receive 0.
     */
    Integer filter = 0;
    /**
     * Sum of order counts across all date groups of the unplotted tab, formatted into the first
     * tab's title.
     */
    Integer totalSinPlotear = 0;
    Integer totalPloteados = 0;
    /**
     * The order the bottom sheet, route buttons and confirm actions work on. Null means nothing is
     * selected, and initOrderPlotting resets it to null every time the plotted list is rebuilt.
     */
    EOrder currentOrder = null;
    /**
     * Clusters from the last completed ClusteringOrdersTask. Cluster markers are tagged with their
     * index in this list, which onOrderClick uses to resolve a tap.
     */
    List<ClusteringOrdersTask.Cluster> clusters = new ArrayList<>();
    /**
     * Mode handed to ClusteringOrdersTask. The menu sets 0, 1 or 2, a dispatch choice sets 3 and a
     * calendar choice sets 4, and later refreshes reuse whatever value is stored here.
     */
    Integer action = 0;
    Integer currentSelected = -1;
    /**
     * True from the moment a shipment starts until the confirm service answers. While true, each
     * accepted location fix is appended to the track of currentOrder.
     */
    Boolean delivery = false;
    @BindView(R.id.txtTime)
    TextView  txtTime;

    private GoogleMap mMap;
    LocationRequest mLocationRequest;
    /**
     * Both location intervals are in milliseconds, so the fused provider is asked for a fix about
     * once per second.
     */
    private long UPDATE_INTERVAL = 1000;
    private long FASTEST_INTERVAL = 1000;
    /**
     * Mirrors the working switch and is persisted under WORKING_DISTRIBUTOR so a restarted
     * activity resumes in the same state.
     */
    boolean isWorking = false;
    /**
     * Last accepted location. After the first fix it is replaced only when the device has moved at
     * least 50 metres and the user is working, and it stays null until a fix arrives.
     */
    Location mLastLocation;
    Marker mCurrLocationMarker;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * The first element is the order being shipped and the second tells whether a shipment is
     * active. confirmOrderService sets the whole pair to null, which is why every reader checks
     * for null first.
     */
    Pair<EOrder, Boolean> shipping = Pair.create(null, false);
    Boolean plot = false;
    /**
     * Written on every camera move. The plot button takes its target as the new order coordinates,
     * and location fixes reuse its zoom; it is null until the camera moves for the first time.
     */
    CameraPosition cameraPosition;
    CameraUpdate currentCamera;
    Boolean background = false;


    // notification use
    private NotificationUtils mNotificationUtils;
    private MapStyleOptions mapStyle;

    //listener
    private View.OnClickListener confirmAddressListener = v -> {


        ArrayList<String> arrays = new ArrayList<>();
        arrays.add(getString(R.string.string_36));
        arrays.add(getString(R.string.string_37));
        CharSequence[] items = arrays.toArray(new CharSequence[arrays.size()]);

        new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, 0, null)
                .setTitle(getString(R.string.selected))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), (dialog1, whichButton) -> {
                    try {
                        dialog1.dismiss();
                    } catch (Exception e) {
                    }

                    // The dialog is already dismissed here, but its list view still reports the
                    // checked row, so the choice can be read afterwards.
                    int selectedPosition = ((AlertDialog) dialog1).getListView().getCheckedItemPosition();

                    switch (selectedPosition) {
                        case 0:
                            confirmDeliveryAddresses();
                            break;
                        case 1:
                            notApprovalDeliveryAddresses();
                            break;
                    }


                })
                .setNegativeButton(getString(R.string.cancel), (dialog1, whichButton) -> {
                    try {
                        dialog1.dismiss();
                    } catch (Exception e) {
                    }

                })
                .show();
    };
    /**
     * Leaves plot mode without saving anything: the pin and both plot buttons are hidden and the
     * selected order is dropped.
     */
    private View.OnClickListener cancelPlotListener = v -> {
        currentOrder = null;
        markerPing.setVisibility(View.GONE);
        btnPlot.setVisibility(View.GONE);
        btnCancelPlot.setVisibility(View.GONE);
    };
    /**
     * Opens the map option menu. Items 1 to 3 recluster the map in a fixed mode, item 4 picks a
     * dispatch and items 5 and 6 open the calendar with option 0 or 1.
     */
    private View.OnClickListener menuOptionOnclickListener = v -> {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.getMenuInflater().inflate(R.menu.menu_option_on_map, popup.getMenu());


        // Each item title is replaced by a SpannableString whose white ForegroundColorSpan covers
        // the whole text.
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            item.setTitle(s);
        }


        popup.show();
        // Setting the listener after show still works, because item clicks can only happen later
        // on the UI thread.
        popup.setOnMenuItemClickListener(item -> {


            // The bottom sheet is hidden first, so the previously selected order is no longer
            // shown once the clusters change.
            bottomSheetNearby.setVisibility(View.GONE);
            switch (item.getItemId()) {
                case R.id.item_1:
                    action = 1;
                    refreshClusteringOrders(this.action, new HashMap<>());
                    break;
                case R.id.item_2:
                    action = 2;
                    refreshClusteringOrders(this.action, new HashMap<>());
                    break;
                case R.id.item_3:
                    action = 0;
                    refreshClusteringOrders(this.action, new HashMap<>());
                    break;

                case R.id.item_4:
                    // Collects the dispatch ids of the session's orders; showSelectDispatch turns
                    // the chosen id into a mode 3 refresh.
                    List<Long> dispatch = persistenceController.getOrderRepository().getAllDispatch(baseApplication.getSession());
                    showSelectDispatch(dispatch);
                    break;


                case R.id.item_5:
                    showCalendar(0);
                    break;

                case R.id.item_6:
                    showCalendar(1);
                    break;

            }

            return true;
        });
    };
    /**
     * Saves the current camera target as the selected order's coordinates, then leaves plot mode
     * and switches to the map tab.
     */
    private View.OnClickListener plotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Needs cameraPosition and currentOrder to be set. If either is null, the exception is
            // caught here and the pin stays visible.
            try {
                // The position comes from the camera target, not from a touch point, so the user
                // places an order by panning the map under the fixed pin.
                Double deliverOrderLat = cameraPosition.target.latitude;
                Double deliverOrderLng = cameraPosition.target.longitude;

                currentOrder.setLat(String.valueOf(deliverOrderLat));
                currentOrder.setLng(String.valueOf(deliverOrderLng));

                persistenceController.getOrderRepository().update(currentOrder);
                markerPing.setVisibility(View.GONE);
                btnPlot.setVisibility(View.GONE);
                btnCancelPlot.setVisibility(View.GONE);


                // OnUpdateLatLng stores the same coordinates again and then recomputes the
                // delivery sequence of all plotted orders through GraphTask.
                OnUpdateLatLng(deliverOrderLat, deliverOrderLng, currentOrder.getTransationID());
                // Selecting tab 1 fires tabSelectedListener, which rebuilds the plotted list and
                // sets action to 2 before the refresh on the next line runs.
                tabLayout.getTabAt(1).select();
                refreshClusteringOrders(ActivityMap.this.action, new HashMap<>());

            } catch (Exception e) {
            }


        }
    };
    /**
     * Closes the order bottom sheet. With an active shipment the user must confirm first, and only
     * then is the shipment pair and the saved order id reset.
     */
    private View.OnClickListener closeClickListener = v -> {

        if (shipping != null && shipping.second) {
            OnShowDialog(getString(R.string.information),
                    getString(R.string.string_4),
                    getString(R.string.yes),
                    getString(R.string.no),


                    o -> {

                        // Resetting the pair and saving -1 under WORKING_ORDER_DISTRIBUTOR
                        // together keep onMapReady from restoring this shipment after a restart.
                        shipping = Pair.create(null, false);
                        delivery = false;
                        googleMapPadding(false, 0);
                        Preferences.saveLongPreference(this, "WORKING_ORDER_DISTRIBUTOR", -1L);
                        toolbar.setTitle("");
                        currentSelected = -1;
                        bottomSheetNearby.setVisibility(View.GONE);

                    }, null);


        } else {
            // With no active shipment the same reset happens at once. currentOrder is kept, so the
            // sheet can be reopened for it.
            Preferences.saveLongPreference(this, "WORKING_ORDER_DISTRIBUTOR", -1L);
            googleMapPadding(false, 0);
            toolbar.setTitle("");
            currentSelected = -1;
            if (bottomSheetNearby.getVisibility() == View.VISIBLE) {
                bottomSheetNearby.setVisibility(View.GONE);
            }

        }
    };

    private View.OnClickListener switchOnClickListener = view -> OnRunWorking();

    ConfirmBottomSheet confirmBottomSheet = null;

    /**
     * Confirms the delivery of the current order. Away from the destination, a warning comes first
     * and the user may still continue.
     */
    private View.OnClickListener confirmOrderClickListener = view -> {
        Location l1 = new Location("");
        // After a restart currentOrder can be null, so the order id saved when shipping started is
        // used to reload it.
        if (currentOrder == null) {
            Long value = Preferences.getLongPreference(this, "WORKING_ORDER_DISTRIBUTOR", -1L);
            currentOrder = persistenceController.getOrderRepository().getOrder(value, baseApplication.getSession());
        }

        // Requires numeric coordinates on the order, because they are read without checks. Without
        // a location fix the distance warning is shown.
        l1.setLatitude(Double.valueOf(currentOrder.getLat()));
        l1.setLongitude(Double.valueOf(currentOrder.getLng()));

        if (mLastLocation == null || !isRadius(mLastLocation, l1)) {
            OnShowWarringConfirm();
            return;
        }

        OnConfirm();


    };
    protected ProgressBarDialog progressDialog = null;
    AnnotationPhotoBottomSheet annotationPhotoBottomSheet = null;

    /**
     * Builds the option list for the selected order. The replot entry is added only when shipping
     * is non-null and inactive, so the list has five or six entries.
     */
    private View.OnClickListener optionConfirmClickListener = view -> {


        ArrayList<String> arrays = new ArrayList<>();
        arrays.add(getString(R.string.string_15));
        arrays.add(getString(R.string.string_16));
        arrays.add(getString(R.string.string_17));

        if (shipping != null && !shipping.second) {
            arrays.add(getString(R.string.string_18));
        }

        arrays.add(getString(R.string.string_36));
        arrays.add(getString(R.string.string_37));
        CharSequence[] items = arrays.toArray(new CharSequence[arrays.size()]);

        new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, 1, null)
                .setTitle(getString(R.string.selected))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), (dialog1, whichButton) -> {
                    try {
                        dialog1.dismiss();
                    } catch (Exception e) {
                    }

                    int selectedPosition = ((AlertDialog) dialog1).getListView().getCheckedItemPosition();

                    // Positions of the full list: 0 photo sheet, 1 comment sheet, 2 call, 3 replot,
                    // 4 confirm address, 5 reject address; without the replot entry the address
                    // entries sit one row higher.
                    if (!arrays.contains(getString(R.string.string_18)) && selectedPosition >= 3)
                        selectedPosition++;
                    switch (selectedPosition) {
                        case 0:
                            // Only one photo sheet exists at a time; an older one is dismissed
                            // before a new one is created for the current order.
                            if (annotationPhotoBottomSheet != null) {
                                annotationPhotoBottomSheet.dismiss();
                                annotationPhotoBottomSheet = null;
                            }

                            Bundle pBundle = new Bundle();
                            pBundle.putLong("orderId", currentOrder.getTransationID());

                            annotationPhotoBottomSheet = AnnotationPhotoBottomSheet.newInstance(pBundle);
                            // The sheet hands back the annotation it created, and
                            // addPhotoConfirmService uploads it and records the result locally.
                            annotationPhotoBottomSheet.addPhotoAnnotationListener(eAnnotationOrder -> addPhotoConfirmService(eAnnotationOrder));
                            annotationPhotoBottomSheet.show(getSupportFragmentManager(), "AnnotationPhotoBottomSheet");

                            break;

                        case 1:
                            OnAddComments();
                            break;

                        case 2:
                            OnCall(currentOrder);
                            break;

                        case 3:
                            OnRePlot();
                            break;

                        case 4:
                            confirmDeliveryAddresses();
                            break;

                        case 5:
                            notApprovalDeliveryAddresses();
                            break;

                    }


                })
                .setNegativeButton(getString(R.string.cancel), (dialog1, whichButton) -> {
                    try {
                        dialog1.dismiss();
                    } catch (Exception e) {
                    }

                })
                .show();


    };
    /**
     * Holds the number chosen in OnCall until the CALL_PHONE permission result reaches takeCall.
     */
    String phoneNumber = "";

    /**
     * Receives the annotation produced by the comment sheet and sends it as an observation for the
     * order.
     */
    private IObservation observationListener = o -> {
        EAnnotationOrder eAnnotationOrder = (EAnnotationOrder) o;
        addObservationService(eAnnotationOrder);
    };
    /**
     * The two route lists stay parallel to the child cards in lytRoutes: index i is the polyline,
     * the leg and the card of the same route.
     */
    List<Polyline> polylineArrayList = new ArrayList<>();
    List<Leg> polylineOptionsList = new ArrayList<>();

    /**
     * Requests driving routes from the last location to the current order, but only while the user
     * is working.
     */
    private View.OnClickListener showDirectionsClickListener = view -> {

        if (!isWorking) {

            OnShowDialog(getString(R.string.information),
                    getString(R.string.string_25),
                    getString(R.string.ok),
                    "",
                    null,
                    null);

            return;
        }

        // Route state from an earlier request is discarded first, so the indexes of the new cards
        // start again at 0.
        polylineArrayList.clear();
        polylineOptionsList.clear();
        lytRoutes.removeAllViews();

        showProgressBar(getString(R.string.string_26));

        // Needs mLastLocation to be set, because the origin is read from it without a check.
        LatLng origin = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        LatLng destination = new LatLng(Double.valueOf(currentOrder.getLat()), Double.valueOf(currentOrder.getLng()));

        // The request is sent one second after the progress dialog appears and is built with
        // alternatives, Spanish text and driving mode.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GoogleDirection.withServerKey(getString(R.string.api_google_key))
                        .from(origin)
                        .to(destination)
                        .alternativeRoute(true)
                        .language("es")
                        .transitMode("driving")
                        .execute(new DirectionCallback() {
                            @Override
                            public void onDirectionSuccess(Direction drset, String rawBody) {
                                dismissProgressBar();
                                Log.e(ActivityMap.class.getName(), new Gson().toJson(drset));

                                // In every outcome the start button appears and the directions
                                // button disappears, so a shipment can start even when no route
                                // came back.
                                if (drset.isOK()) {
                                    lytRoutes.setVisibility(View.VISIBLE);
                                    btnShippingStart.setVisibility(View.VISIBLE);
                                    btnShowDirections.setVisibility(View.GONE);
                                    OnShowRoutes(drset);
                                } else {
                                    lytRoutes.setVisibility(View.GONE);
                                    btnShippingStart.setVisibility(View.VISIBLE);
                                    btnShowDirections.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onDirectionFailure(Throwable t) {
                                dismissProgressBar();
                                lytRoutes.setVisibility(View.GONE);
                                btnShippingStart.setVisibility(View.VISIBLE);
                                btnShowDirections.setVisibility(View.GONE);
                            }
                        });
            }
        }, 1000);


    };
    Direction direction;

    /**
     * Starts shipping the current order. The chosen route is drawn alone, stored in the track file
     * and its distance and time are shown; then the shipment state is saved.
     */
    private View.OnClickListener btnShippingStartClickListener = view -> {


        if (!isWorking) {

            OnShowDialog(getString(R.string.information),
                    getString(R.string.string_25),
                    getString(R.string.ok),
                    "",
                    null,
                    null);

            return;
        }


        // Index of the card marked as selected, or 0 when the user picked none.
        int ii = OnSelectionRoute();

        // Every route polyline is taken off the map, and only the chosen one is drawn again,
        // replacing its entry at the same index.
        removePolyline();
        if (!polylineOptionsList.isEmpty()) {

            ArrayList<LatLng> directionPositionList = polylineOptionsList.get(ii).getDirectionPoint();
            PolylineOptions polylineOptions = DirectionConverter.createPolyline(this, directionPositionList, 5, getColorByPosition(ii));
            Polyline pl =  mMap.addPolyline(polylineOptions);

            polylineArrayList.remove(ii);
            polylineArrayList.add(ii,pl);



            // The chosen route's points go to the GPX file through baseApplication, keyed by the
            // order id as an int.
            OnWriteRoute(directionPositionList, currentOrder.getTransationID().intValue());

            // The leg index is also used as a route index. This matches because OnShowRoutes adds
            // one entry per leg, and a request with only origin and destination yields one leg per
            // route.
            Leg lg = direction.getRouteList().get(ii).getLegList().get(0);
            txtDistanceTo.setText(lg.getDistance().getText());
            txtDistanceTo.setVisibility(View.VISIBLE);
            txtTime.setVisibility(View.VISIBLE);
            txtTime.setText(lg.getDuration().getText());

        }

        lytRoutes.setVisibility(View.GONE);
        btnShippingStart.setVisibility(View.GONE);

        // The pair, the saved id and the delivery flag together form the shipment state that
        // closeClickListener, OnShowMap and OnRunWorking check.
        shipping = Pair.create(currentOrder, true);
        Preferences.saveLongPreference(this, "WORKING_ORDER_DISTRIBUTOR", currentOrder.getTransationID());
        delivery = true;

        // The first track point is written at once, so the track begins where the shipment
        // started.
        if (mLastLocation != null) {
            OnWriteTrack(currentOrder.getTransationID().intValue(), mLastLocation);
        }


    };


    /**
     * Item click from the plotted list, which passes a transaction id; the order is reloaded and
     * shown on the map unless a shipment is running.
     */
    private IOnclick latlngClickListener = new IOnclick() {
        @Override
        public void onClick(Object object) {
            Long value = (Long) object;

            currentOrder = persistenceController.getOrderRepository().getOrder(value, baseApplication.getSession());
            OnShowMap(currentOrder);
        }
    };
    /**
     * Tab 0 rebuilds the unplotted list. Any other tab rebuilds the plotted list and reclusters in
     * mode 0, then stores mode 2 for later refreshes.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            positionTab = tab.getPosition();

            if (positionTab == 0) {
                initOrdersWithoutPlotting();
            } else {

                initOrderPlotting();
                showOrdersPlottingInMap();
                action = 2;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
    /**
     * Returns false, so tapping a drawer item neither marks it selected nor runs any action.
     */
    private NavigationView.OnNavigationItemSelectedListener navigationListener = item -> false;


    /**
     * A marker tag holds either a cluster index or, for a search result, a transaction id;
     * onOrderClick tries both.
     */
    private GoogleMap.OnMarkerClickListener markerClickListener = marker -> {

        currentSelected = 2;
        Long transationId = Long.valueOf(marker.getTag().toString());
        onOrderClick(transationId);

        // Returning false keeps the map's default marker behaviour after the order is opened.
        return false;
    };
    /**
     * Keeps cameraPosition current on every camera move; the CameraUpdate built afterwards is not
     * stored.
     */
    private GoogleMap.OnCameraMoveListener cameraMoveListener = new GoogleMap.OnCameraMoveListener() {
        @Override
        public void onCameraMove() {
            ActivityMap.this.cameraPosition = mMap.getCameraPosition();
            LatLng lt = new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
            ActivityMap.this.defaultCamera(lt, ActivityMap.this.cameraPosition.zoom);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);
        ButterKnife.bind(this);

        mNotificationUtils = new NotificationUtils(this);
        swhWorking.setOnClickListener(switchOnClickListener);

        // The controller objects come from the application and are used by every repository and
        // service call below.
        this.baseApplication = (BaseApplication) getApplication();
        controllerManager = baseApplication.getControllerManager();
        persistenceController = baseApplication.getControllerManager().getPersistenceController();
        systemController = baseApplication.getControllerManager().getSystemController();


        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later and sets mMap, so no code that touches the map may run before it.
        mapFragment.getMapAsync(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        recyclerViewMapOrders.setHasFixedSize(true);
        recyclerViewMapOrders.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Tab 0 lists orders without coordinates and tab 1 the plotted ones.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.string_8).toUpperCase()));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.map).toUpperCase()));
        tabLayout.addOnTabSelectedListener(tabSelectedListener);


        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(navigationListener);
        // Fills both lists and starts the first clustering a second later. Its callback draws
        // markers through mMap, so by then onMapReady must have run.
        new Handler().postDelayed(() -> initMenuDrawer(), 1000);

        btnShowDirections.setOnClickListener(showDirectionsClickListener);
        btnShippingStart.setOnClickListener(btnShippingStartClickListener);
        btnConfirmOrder.setOnClickListener(confirmOrderClickListener);
        btnOptionConfirm.setOnClickListener(optionConfirmClickListener);
        btnOptionClosed.setOnClickListener(closeClickListener);
        btnPlot.setOnClickListener(plotClickListener);
        // The style is loaded here and kept in mapStyle.
        mapStyle = MapStyleOptions.loadRawResourceStyle(
                getApplicationContext(), R.raw.map_style);
        btnMenuOption.setOnClickListener(menuOptionOnclickListener);
        btnCancelPlot.setOnClickListener(cancelPlotListener);
        btnConfirmAddress.setOnClickListener(confirmAddressListener);


        // Typing searches all of the session's orders. Clearing the text restores the tabs and
        // rebuilds the list of the tab that was selected.
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // An empty query brings back the selected tab's content, including the map refresh
                // for the plotted tab.
                if (s.toString().isEmpty()) {
                    tabLayout.setVisibility(View.VISIBLE);

                    runOnUiThread(() -> {

                        tabLayout.getTabAt(positionTab);


                        if (positionTab == 0) {
                            initOrdersWithoutPlotting();
                        } else {
                            initOrderPlotting();
                            showOrdersPlottingInMap();
                        }
                    });
                } else {
                    tabLayout.setVisibility(View.GONE);
                    recyclerViewMapOrders.setAdapter(null);
                    List<EOrder> temp = persistenceController.getOrderRepository().getOrders(baseApplication.getSession());
                    List<EOrder> search = new ArrayList<>();
                    // A match is a case-insensitive substring of the transaction id, province,
                    // municipality or address, so typing "12" finds order 4120 as well as any
                    // address containing "12".
                    for (EOrder ed : temp) {

                        if (ed.getTransationID().toString().toLowerCase().contains(s.toString().toLowerCase()) ||
                                ed.getProvinceName().toLowerCase().contains(s.toString().toLowerCase()) ||
                                ed.getMunicipalityName().toLowerCase().contains(s.toString().toLowerCase()) ||
                                ed.getAddress().toLowerCase().contains(s.toString().toLowerCase())) {

                            search.add(ed);
                        }

                    }

                    OrderAdapter orderAdapter = new OrderAdapter(ActivityMap.this, search,
                            object -> {
                                EOrder o = (EOrder) object;

                                OnCall(o);
                            }, object -> {
                        EOrder e = (EOrder) object;

                        // An order with both coordinates empty enters plot mode. Any other order
                        // is shown alone as one marker tagged with its transaction id.
                        if (e.getLat().isEmpty() && e.getLng().isEmpty()) {

                            currentOrder = e;
                            plot = true;
                            currentSelected = 1;
                            drawer.closeDrawers();
                            markerPing.setVisibility(View.VISIBLE);
                            btnPlot.setVisibility(View.VISIBLE);
                            btnCancelPlot.setVisibility(View.VISIBLE);

                            OnShowDialog(getString(R.string.information),
                                    getString(R.string.string_35),
                                    getString(R.string.ok),
                                    "",
                                    null,
                                    null);

                        } else {
                            clearOrderMarker();
                            // Confirmed orders get the grey icon, all others the regular one.
                            Integer drawable = (e.getState() == Utils.CONFIRM_ORDER) ? R.drawable.icongrey : R.drawable.icon;
                            addMarker(Double.valueOf(e.getLat()), Double.valueOf(e.getLng()), drawable, getString(R.string.order_number, e.getTransationID().toString()), e.getTransationID(), 1);
                        }

                        drawer.closeDrawers();

                    });

                    recyclerViewMapOrders.setAdapter(orderAdapter);


                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    /**
     * Asks the input method manager to hide the keyboard for the window token of v.
     */
    public void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void showCalendar(Integer option) {
        DatePickerDialog dlg = new DatePickerDialog(this, R.style.MyDialogTheme);
        dlg.setOnDateSetListener((view, year, month, dayOfMonth) -> {
            // The picker's month is zero-based, so month 0 becomes "1" in the string before it is
            // parsed with the yyyy-MM-dd pattern.
            Date date = Utils.convertStringToDate(year + "-" + (month + 1) + "-" + dayOfMonth, "yyyy-MM-dd");

            date = Utils.startDate(date);

            action = 4;

            HashMap<String, Object> params = new HashMap<>();
            params.put("date", date);
            params.put("option", option);

            refreshClusteringOrders(action, params);
        });

        dlg.show();
    }


    /**
     * Lets the user pick one dispatch id and reclusters in mode 3 with it. Expects at least one
     * id, because the checked position is used directly as a list index.
     */
    private void showSelectDispatch(List<Long> dispatch) {

        CharSequence[] items = new CharSequence[dispatch.size()];

        for (int i = 0; i < dispatch.size(); i++) {
            items[i] = String.valueOf(dispatch.get(i));
        }


        new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, 0, null)
                .setTitle(getString(R.string.string_5))
                .setCancelable(true)
                .setPositiveButton(getText(R.string.ok), (dialog1, whichButton) -> {
                    try {
                        dialog1.dismiss();
                    } catch (Exception e) {
                    }

                    int selectedPosition = ((AlertDialog) dialog1).getListView().getCheckedItemPosition();


                    action = 3;


                    HashMap<String, Object> params = new HashMap<>();
                    // Row 0 is checked when the dialog opens, so pressing OK without touching the
                    // list selects the first id.
                    params.put("dispatch", dispatch.get(selectedPosition));

                    refreshClusteringOrders(action, params);

                })
                .setNegativeButton(getString(R.string.cancel), (dialog1, whichButton) -> {
                    try {
                        dialog1.dismiss();
                    } catch (Exception e) {
                    }

                })
                .show();
    }


    /**
     * Redraws every cluster as one marker tagged with its list index, then recentres on
     * currentOrder if one is set.
     */
    private void showOrdersOnMap() {
        clearOrderMarker();
        Integer i = 0;
        for (ClusteringOrdersTask.Cluster it : clusters) {

            // Clusters with several orders get the title "N ordenes" and others the transaction
            // id. The order count is drawn on the icon, and the grey icon marks the cluster
            // holding the current order.
            addMarker(it.coordinate.lat, it.coordinate.lng, isCurrentOrder(it) ? R.drawable.icongrey : R.drawable.icon, it.orderList.size() > 1 ? it.orderList.size() + " ordenes" : String.valueOf(it.getCurrentOrder().getTransationID()), Long.valueOf(i), it.orderList.size());
            i = i + 1;
        }


        // Runs after every cluster refresh, so an open order stays centred with the bottom padding
        // and its title after the markers are replaced.
        if (currentOrder != null) {
            LatLng l1 = new LatLng(Double.valueOf(currentOrder.getLat()), Double.valueOf(currentOrder.getLng()));
            OnMoveCameraAutomatic(l1, mMap.getCameraPosition().zoom);
            googleMapPadding(true, 182);
            toolbar.setTitle(getString(R.string.order_number, currentOrder.getTransationID().toString()));
        }


    }


    /**
     * True when any order in the cluster sits at exactly the current order's coordinates. The
     * values are parsed to Double first, so "23.1" and "23.10" match.
     */
    private Boolean isCurrentOrder(ClusteringOrdersTask.Cluster it) {
        Boolean is = false;

        if (currentOrder == null) return is;

        for (EOrder eo : it.orderList) {
            if ((Double.valueOf(currentOrder.getLat()).equals(Double.valueOf(eo.getLat()))) &&
                    (Double.valueOf(currentOrder.getLng()).equals(Double.valueOf(eo.getLng())))) {
                return true;
            }
        }

        return is;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if (isWorking) {

                OnShowDialogIsWorking();

                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }


        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exit dialog for a working user. The positive button unchecks the switch, runs OnRunWorking
     * and finishes the activity, whether or not work was stopped.
     */
    private void OnShowDialogIsWorking() {

        OnShowDialog(getString(R.string.information),
                getString(R.string.string_9),
                getString(R.string.exit_and_end),
                getString(R.string.cancel),
                new IOnclick() {
                    @Override
                    public void onClick(Object object) {
                        swhWorking.setChecked(false);
                        OnRunWorking();
                        finish();

                    }
                },
                new IOnclick() {
                    @Override
                    public void onClick(Object object) {
                        return;
                    }
                });


    }


    /**
     * Applies the switch state. Turning on reports the location, opens a new GPX file and writes
     * the order waypoints; turning off closes the file and clears the map.
     */
    private void OnRunWorking() {

        // The new state is read from the switch and saved before any branch runs.
        this.isWorking = swhWorking.isChecked();
        Preferences.saveBooleanPreference(this, "WORKING_DISTRIBUTOR", isWorking);

        if (isWorking) {

            OnSendMyCurrentLocation(mLastLocation, isWorking);
            // The file name is the current time in the pattern dd_MM_yyyy_HH:mm:ss, so each work
            // session gets its own file.
            OnCreateFile(DateFormat.format("dd_MM_yyyy_HH:mm:ss", new java.util.Date()).toString());
            // Waypoints come from the orders in the current clusters, so the file only lists what
            // was last clustered.
            OnWriteWayPoint();
            swhWorking.setText(getString(R.string.string_2));
        } else {
            // Work cannot be turned off during a shipment: the dialog is shown and the switch is
            // set back to checked.
            if (shipping != null && shipping.second) {

                OnShowDialog(getString(R.string.information),
                        getString(R.string.string_10),
                        getString(R.string.ok),
                        "",
                        null,
                        null);

                swhWorking.setChecked(true);
                isWorking = true;
                Preferences.saveBooleanPreference(this, "WORKING_DISTRIBUTOR", true);
            } else {


                OnSendMyCurrentLocation(mLastLocation, isWorking);
                OnFinishFileGPX();
                swhWorking.setText(getString(R.string.string_3));

                btnShippingStart.setVisibility(View.GONE);
                lytRoutes.setVisibility(View.GONE);
                toolbar.setTitle("");
                bottomSheetNearby.setVisibility(View.GONE);
                // clear also removes markers and route polylines, and dropping currentOrder means
                // no order is open afterwards.
                runOnUiThread(() -> mMap.clear());
                googleMapPadding(false, 0);
                currentOrder = null;
            }


        }
    }

    /**
     * Shown when the user is farther than Utils.RADIUS_SEARCH metres from the order. The positive
     * button still continues to OnConfirm.
     */
    private void OnShowWarringConfirm() {

        OnShowDialog(getString(R.string.app_name),
                getString(R.string.string_11, (Utils.RADIUS_SEARCH)),
                getString(R.string.next),
                getString(R.string.cancel),
                o -> OnConfirm(),
                null
        );
    }

    /**
     * Opens the confirmation sheet for the current order, replacing any sheet already shown.
     */
    private void OnConfirm() {
        if (confirmBottomSheet != null) {
            try {
                confirmBottomSheet.dismiss();
            } catch (Exception e) {
            }
            confirmBottomSheet = null;
        }

        Bundle pBundle = new Bundle();
        pBundle.putString("lat", currentOrder.getLat());
        pBundle.putString("lng", currentOrder.getLng());
        pBundle.putLong("ORDER_ID", currentOrder.getTransationID());

        confirmBottomSheet = ConfirmBottomSheet.newInstance(pBundle);
        // The order is updated from the sheet's bundle and saved locally before the service call,
        // so the local record is confirmed even if the upload fails.
        confirmBottomSheet.addConfirmOrderListener(bundle -> {
            currentOrder.setLat(bundle.getString("lat"));
            currentOrder.setLng(bundle.getString("lng"));
            currentOrder.setConfirmedShippingClient(new Date());
            currentOrder.setSync(true);
            currentOrder.setCi(bundle.getString("ci"));
            currentOrder.setName(bundle.getString("name"));
            currentOrder.setState(Utils.CONFIRM_ORDER);

            persistenceController.getOrderRepository().update(currentOrder);

            confirmOrderService(currentOrder);

        });

        confirmBottomSheet.show(getSupportFragmentManager(), "ConfirmBottomSheet");
    }


    /**
     * Sends the delivery confirmation, then ends the shipment and recomputes the delivery sequence
     * whatever the result.
     */
    private void confirmOrderService(EOrder eOrder) {
        showProgressBar(getString(R.string.confirmed_order));
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        ConfirmOrder confirmOrder = createConfirmOrder(eOrder);
        // The longer timeout covers only this call; the callback sets it back to 20000.
        controllerManager.getConnectionController().setTimeOut(200000);
        Log.e(OrderDetailActivity.class.getName(), new Gson().toJson(confirmOrder));
        controllerManager.getServiceController().getOrderService().confirmOrderService((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            // Shipment state is cleared in every outcome, so a failed upload still ends the
            // shipment on this device.
            delivery = false;
            shipping = null;
            Preferences.saveLongPreference(ActivityMap.this, "WORKING_ORDER_DISTRIBUTOR", -1L);

            if (success) {
                // Only codes 200 and 303 get their own dialog. For any other code the progress
                // dialog stays up until OnRefreshOrderDelivery reuses it and its task dismisses
                // it.
                if (Integer.valueOf(result.get("code").toString()) == HttpURLConnection.HTTP_OK) {
                    dismissProgressBar();
                    OnShowDialog(getString(R.string.order_number, eOrder.getTransationID().toString()),
                            getString(R.string.string_12),
                            getString(R.string.ok),
                            "",
                            null,
                            null
                    );


                    Log.e(ActivityMap.class.getName(), "confirmOrderService Ok: " + confirmOrder.IdTransaction);
                } else if (Integer.valueOf(result.get("code").toString()) == HttpURLConnection.HTTP_SEE_OTHER) {

                    dismissProgressBar();
                    OnShowDialog(getString(R.string.order_number, eOrder.getTransationID().toString()),
                            getString(R.string.string_13),
                            getString(R.string.ok),
                            "",
                            null,
                            null
                    );

                    Log.e(ActivityMap.class.getName(), "confirmOrderService Not confirmed 303: " + confirmOrder.IdTransaction);
                }

            } else {
                dismissProgressBar();

                OnShowDialog(getString(R.string.order_number, eOrder.getTransationID().toString()),
                        getString(R.string.string_14),
                        getString(R.string.ok),
                        "",
                        null,
                        null
                );

            }

            OnRefreshOrderDelivery(eOrder.getTransationID());

        }, token, confirmOrder, baseApplication.getSession());
    }


    /**
     * Clears the selection, rebuilds the plotted list, reclusters in mode 0 and hides the sheet.
     */
    private void OnRefreshOrderPlotting() {
        currentSelected = -1;
        currentOrder = null;

        initOrderPlotting();
        showOrdersPlottingInMap();
        bottomSheetNearby.setVisibility(View.GONE);
    }


    /**
     * Maps a local order to the confirmation payload, replacing null text fields with empty
     * strings.
     */
    private ConfirmOrder createConfirmOrder(EOrder eOrder) {

        ConfirmOrder confirmOrder = new ConfirmOrder();
        confirmOrder.IdDistributor = baseApplication.getSession().getDistributor();
        confirmOrder.IdTransaction = eOrder.getTransationID();
        confirmOrder.Status = 1;
        // A stored confirmation time is sent in whole seconds, so 5500 ms becomes 5. Without one,
        // Utils.GetTimestamp supplies the value.
        confirmOrder.DeliveryClientDate = (eOrder.getConfirmedShippingClient() == null) ? Long.valueOf(Utils.GetTimestamp()) : (Long) (eOrder.getConfirmedShippingClient().getTime() / 1000);
        confirmOrder.name = (eOrder.getName() == null) ? "" : eOrder.getName();
        confirmOrder.ci = (eOrder.getCi() == null) ? "" : eOrder.getCi();
        confirmOrder.latitude = (eOrder.getLat() == null) ? "" : eOrder.getLat();
        confirmOrder.longitude = (eOrder.getLng() == null) ? "" : eOrder.getLng();

        return confirmOrder;
    }

    /**
     * A single progress dialog is reused. It is not cancelable and is resized after show, so the
     * window already exists.
     */
    protected void showProgressBar(String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressBarDialog(this);
        }
        progressDialog.setProgressTitle(text);
        progressDialog.setCancelable(false);
        progressDialog.show();
        defaultDialogSize();
    }

    protected void dismissProgressBar() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        // The field is nulled even when dismiss fails, so the next showProgressBar always creates
        // a new dialog.
        progressDialog = null;
    }

    /**
     * The progress dialog gets 95% of the visible frame width and 150 dp of height; a 1080 px
     * frame gives a width of 1026 px.
     */
    private void defaultDialogSize() {
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        int height = Dimensioner.dpToPx(150, this);
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        progressDialog.getWindow().setLayout((int) (displayRectangle.width() * .95f), height);
    }


    /**
     * Rejects the order's delivery address on the server after the user agrees. An id that is
     * missing or not positive stops with a toast.
     */
    private void notApprovalDeliveryAddresses() {
        if (currentOrder.getIdDeliveryAddresses() == null || currentOrder.getIdDeliveryAddresses() <= 0) {
            Toast.makeText(this, getString(R.string.string_38), Toast.LENGTH_LONG).show();
            return;
        }


        OnShowDialog(getString(R.string.app_name),
                getString(R.string.string_39),
                getString(R.string.yes),
                getString(R.string.no),
                o -> {
                    showProgressBar(getString(R.string.string_40));
                    String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
                    // The service takes a list, and it always holds just this order's address id.
                    List<Integer> addresses = new ArrayList<>();
                    addresses.add(currentOrder.getIdDeliveryAddresses());
                    controllerManager.getServiceController().getOrderService().notApprovalDeliveryAddressesService((success, result) -> {
                        dismissProgressBar();

                        if (success) {
                            Toast.makeText(this, getString(R.string.string_42), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, getString(R.string.string_43), Toast.LENGTH_LONG).show();
                        }

                    }, token, baseApplication.getSession(), addresses);
                },

                null);
    }


    /**
     * Same flow as notApprovalDeliveryAddresses, but calls the confirm endpoint with the order's
     * single address id.
     */
    private void confirmDeliveryAddresses() {


        if (currentOrder.getIdDeliveryAddresses() == null || currentOrder.getIdDeliveryAddresses() <= 0) {
            Toast.makeText(this, getString(R.string.string_38), Toast.LENGTH_LONG).show();
            return;
        }

        OnShowDialog(getString(R.string.app_name),
                getString(R.string.string_41),
                getString(R.string.yes),
                getString(R.string.no),
                o -> {
                    showProgressBar(getString(R.string.string_40));
                    String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
                    List<Integer> addresses = new ArrayList<>();
                    addresses.add(currentOrder.getIdDeliveryAddresses());
                    controllerManager.getServiceController().getOrderService().confirmDeliveryAddressesService((success, result) -> {
                        dismissProgressBar();

                        if (success) {
                            Toast.makeText(this, getString(R.string.string_42), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, getString(R.string.string_43), Toast.LENGTH_LONG).show();
                        }

                    }, token, baseApplication.getSession(), addresses);
                },

                null);

    }


    /**
     * Puts the current order back into plot mode. The sheet is made INVISIBLE, which keeps its
     * space, unlike the GONE used elsewhere.
     */
    private void OnRePlot() {

        ActivityMap.this.markerPing.setVisibility(View.VISIBLE);
        ActivityMap.this.btnPlot.setVisibility(View.VISIBLE);
        ActivityMap.this.btnCancelPlot.setVisibility(View.VISIBLE);
        bottomSheetNearby.setVisibility(View.INVISIBLE);
        googleMapPadding(false, 0);
    }

    /**
     * Offers the recipient numbers from the order's voucher JSON and, once one is chosen, checks
     * CALL_PHONE through Dexter before dialling.
     */
    private void OnCall(EOrder e) {
        Gson gson = new Gson();

        Type type = new TypeToken<DeliveryVoucherJSON>() {
        }.getType();

        try {
            DeliveryVoucherJSON deliveryVoucherJSON = gson.fromJson(e.getValeJson(), type);

            List<String> items = new ArrayList<>();

            // Numbers are kept only when longer than 7 characters, so "1234567" is skipped and
            // "12345678" is kept. They are listed in the order cell, work, home.
            if (deliveryVoucherJSON.DestCellPhone != null && !deliveryVoucherJSON.DestCellPhone.isEmpty() && deliveryVoucherJSON.DestCellPhone.length() > 7) {
                items.add(deliveryVoucherJSON.DestCellPhone);
            }

            if (deliveryVoucherJSON.DestWorkPhone != null && !deliveryVoucherJSON.DestWorkPhone.isEmpty() && deliveryVoucherJSON.DestWorkPhone.length() > 7) {
                items.add(deliveryVoucherJSON.DestWorkPhone);
            }

            if (deliveryVoucherJSON.DestPhone != null && !deliveryVoucherJSON.DestPhone.isEmpty() && deliveryVoucherJSON.DestPhone.length() > 7) {
                items.add(deliveryVoucherJSON.DestPhone);
            }

            // With no usable number, a toast is shown and no dialog opens.
            if (items.isEmpty()) {
                Toast.makeText(this, getString(R.string.string_19), Toast.LENGTH_LONG).show();
                return;
            }

            String[] namesArr = items.toArray(new String[items.size()]);

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.string_20))
                    .setSingleChoiceItems(namesArr, 0, null)
                    .setPositiveButton(getString(R.string.string_17), (dialog1, whichButton) -> {
                        try {
                            dialog1.dismiss();
                        } catch (Exception e1) {
                        }
                        int selectedPosition = ((AlertDialog) dialog1).getListView().getCheckedItemPosition();
                        // The choice is stored in a field because the permission answer arrives
                        // later, in showPermissionGranted.
                        phoneNumber = items.get(selectedPosition);
                        Dexter.withActivity(this)
                                .withPermission(Manifest.permission.CALL_PHONE)
                                .withListener(new AppPermissionListener(this))
                                .check();

                    }).show();


        } catch (JsonSyntaxException e1) {
            Toast.makeText(this, getString(R.string.string_19), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Called by AppPermissionListener. Only a CALL_PHONE grant leads to a call.
     */
    public void showPermissionGranted(String permission) {

        if (permission.equals(Manifest.permission.CALL_PHONE)) {
            takeCall();
        }
    }

    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {
        Toast.makeText(getBaseContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Explains the permission before Dexter asks again. OK continues the request, while Cancel or
     * a dismiss cancels it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(final PermissionToken token) {
        new AlertDialog.Builder(this).setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                            token.cancelPermissionRequest();
                        })
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                            token.continuePermissionRequest();
                        })
                .setOnDismissListener(dialog -> token.cancelPermissionRequest())
                .show();
    }


    /**
     * Opens a tel: URI with ACTION_VIEW after removing spaces, so "12 34 56 78" becomes
     * tel:12345678.
     */
    private void takeCall() {


        Intent ii = new Intent(Intent.ACTION_VIEW);
        ii.setData(Uri.parse("tel:" + phoneNumber.replace(" ", "").trim()));
        startActivity(ii);
    }


    /**
     * Builds the photo upload from an annotation; its time is sent in whole seconds.
     */
    private PhotoConfirm createPhotoConfirm(EAnnotationOrder eAnnotationOrder) {

        PhotoConfirm photoConfirm = new PhotoConfirm();
        photoConfirm.date = eAnnotationOrder.getCurrent().getTime() / 1000;
        photoConfirm.fldiddistribuidor = baseApplication.getSession().getDistributor();
        photoConfirm.fldTransaction = eAnnotationOrder.getOrderId();
        photoConfirm.photo = eAnnotationOrder.getBody();


        return photoConfirm;

    }


    /**
     * Uploads a photo annotation and updates the existing local record with the user id and the
     * outcome.
     */
    private void addPhotoConfirmService(EAnnotationOrder eAnnotationOrder) {
        showProgressBar(getString(R.string.geo_confirm_order));

        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        PhotoConfirm photoConfirm = createPhotoConfirm(eAnnotationOrder);
        controllerManager.getConnectionController().setTimeOut(200000);
        controllerManager.getServiceController().getOrderService().addPhotoConfirmOrder((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            dismissProgressBar();

            if (success) {

                eAnnotationOrder.setUserId(baseApplication.getSession().getId());
                // The sync flag is stored false after a successful upload and true after a
                // failure.
                eAnnotationOrder.setSync(false);
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);


                // The dialog titles read currentOrder, so it must still be set when the response
                // arrives.
                OnShowDialog(getString(R.string.order_number, currentOrder.getTransationID().toString()),
                        getString(R.string.string_21),
                        getString(R.string.ok),
                        "",
                        null,
                        null
                );

                Log.e(OrderDetailActivity.class.getName(), "geoConfirmationService Ok: " + photoConfirm.fldTransaction);


            } else {
                eAnnotationOrder.setUserId(baseApplication.getSession().getId());
                eAnnotationOrder.setSync(true);
                persistenceController.getAnnotationOrderRepository().update(eAnnotationOrder);

                OnShowDialog(getString(R.string.order_number, currentOrder.getTransationID().toString()),
                        getString(R.string.string_22),
                        getString(R.string.ok),
                        "",
                        null,
                        null
                );
            }

        }, token, photoConfirm, baseApplication.getSession());

    }

    /**
     * Opens the comment sheet for the current order; type is passed as 0.
     */
    private void OnAddComments() {
        Bundle pBundle = new Bundle();
        pBundle.putLong("orderId", currentOrder.getTransationID());
        pBundle.putLong("type", 0);

        AddCommentBottomSheet addCommentBottomSheet = AddCommentBottomSheet.newInstance(pBundle);
        addCommentBottomSheet.addObservationListener(observationListener);
        addCommentBottomSheet.show(getSupportFragmentManager(), "AddCommentBottomSheet");
    }

    /**
     * Uploads a comment as an observation and creates the local annotation record with the same
     * sync convention as photos.
     */
    private void addObservationService(EAnnotationOrder eAnnotationOrder) {
        showProgressBar(getString(R.string.observation_confirm_order));

        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        controllerManager.getConnectionController().setTimeOut(200000);
        Observation observation = createObservationOrder(eAnnotationOrder);
        controllerManager.getServiceController().getOrderService().addObservationOrder((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            dismissProgressBar();

            if (success) {

                eAnnotationOrder.setUserId(baseApplication.getSession().getId());
                eAnnotationOrder.setSync(false);
                persistenceController.getAnnotationOrderRepository().create(eAnnotationOrder);


                OnShowDialog(getString(R.string.order_number, currentOrder.getTransationID().toString()),
                        getString(R.string.string_23),
                        getString(R.string.ok),
                        "",
                        null,
                        null
                );

            } else {
                eAnnotationOrder.setUserId(baseApplication.getSession().getId());
                eAnnotationOrder.setSync(true);
                persistenceController.getAnnotationOrderRepository().create(eAnnotationOrder);

                OnShowDialog(getString(R.string.order_number, currentOrder.getTransationID().toString()),
                        getString(R.string.string_24),
                        getString(R.string.ok),
                        "",
                        null,
                        null
                );
            }

        }, token, observation, baseApplication.getSession());
    }

    /**
     * Maps an annotation to the observation payload, with the modification time in whole seconds.
     */
    private Observation createObservationOrder(EAnnotationOrder eAnnotationOrder) {
        Observation observation = new Observation();
        observation.IdDistributor = baseApplication.getSession().getDistributor();
        observation.IdTransaction = eAnnotationOrder.getOrderId();
        observation.Observation = eAnnotationOrder.getBody();
        observation.ModificationDate = eAnnotationOrder.getCurrent().getTime() / 1000;
        return observation;
    }


    /**
     * Gives route indexes 0 to 2 their own colours and every later index black, so cards and lines
     * of the same index share a colour.
     */
    private int getColorByPosition(int i) {
        switch (i) {
            case 0:
                return ContextCompat.getColor(this, R.color.colorAccent);
            case 1:
                return ContextCompat.getColor(this, R.color.colorGreen);
            case 2:
                return ContextCompat.getColor(this, R.color.blue_panel_day_background);
            default:
                return Color.BLACK;
        }

    }

    /**
     * Takes the polylines off the map but keeps the list entries, so indexes stay aligned with the
     * route cards.
     */
    private void removePolyline() {
        for(Polyline pl : polylineArrayList){
            pl.remove();
        }
    }

    /**
     * Shows one colour-coded card and one polyline for every leg of every returned route, then
     * fits the camera to the first route.
     */
    private void OnShowRoutes(Direction direction) {
        this.direction = direction;
        removePolyline();

        int i = 0;

        for (Route dr : direction.getRouteList()) {

            for (Leg lg : dr.getLegList()) {
                View layout = LayoutInflater.from(this).inflate(R.layout.lyt_route, null, false);
                // Each card gets weight 0.33, so three cards share the row equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.33f);


                TextView txtDistance = layout.findViewById(R.id.txtDistance);
                txtDistance.setText(lg.getDistance().getText());

                TextView txtDuration = layout.findViewById(R.id.txtDuration);
                txtDuration.setText(lg.getDuration().getText());


                layout.setBackgroundColor(this.getColorByPosition(i));
                // The tag pairs the card's index with a selected flag, which OnSelectedRoute
                // switches and OnSelectionRoute reads.
                layout.setTag(Pair.create(i, false));
                layout.setLayoutParams(params);
                layout.setOnClickListener(view -> {
                    Pair<Integer, Boolean> r = (Pair<Integer, Boolean>) view.getTag();
                    OnSelectedRoute(r);
                });
                lytRoutes.addView(layout);





                ArrayList<LatLng> directionPositionList = lg.getDirectionPoint();
                PolylineOptions polylineOptions = DirectionConverter.createPolyline(this, directionPositionList, 5, this.getColorByPosition(i));
                Polyline py = mMap.addPolyline(polylineOptions);


                polylineArrayList.add(py);
                polylineOptionsList.add(lg);


                i = i + 1;
            }


        }

        // The camera fits the bounds of the first route only, even when alternatives were drawn.
        this.setCameraWithCoordinationBounds(direction.getRouteList().get(0));
    }


    /**
     * Bottom padding in dp is converted to pixels; while it is set, the map centres targets inside
     * the unpadded area above it.
     */
    private void googleMapPadding(Boolean padding, Integer dp) {
        if (padding) {
            this.mMap.setPadding(0, 0, 0, Dimensioner.dpToPx(dp, getBaseContext()));
        } else {
            this.mMap.setPadding(0, 0, 0, 0);
        }
    }


    /**
     * Marks one route card as chosen. All polylines are removed and only the chosen one is drawn
     * again, so the map shows a single route.
     */
    private void OnSelectedRoute(Pair<Integer, Boolean> r) {

        // The loop runs over the card count, so lytRoutes and polylineArrayList must have the same
        // length.
        for (int i = 0; i < this.lytRoutes.getChildCount(); i++) {

            Polyline py = polylineArrayList.get(i);
            py.remove();

            TextView txtDistance = lytRoutes.getChildAt(i).findViewById(R.id.txtDistance);
            txtDistance.setTypeface(Typeface.DEFAULT);

            TextView txtDuration = lytRoutes.getChildAt(i).findViewById(R.id.txtDuration);
            txtDuration.setTypeface(Typeface.DEFAULT);



            // Only the chosen card gets a true tag and bold text; the others are reset to false
            // and the default typeface.
            if (i == r.first) {
                Pair<Integer, Boolean> k = Pair.create(i, true);
                lytRoutes.getChildAt(i).setTag(k);



                ArrayList<LatLng> directionPositionList = polylineOptionsList.get(i).getDirectionPoint();
                PolylineOptions polylineOptions = DirectionConverter.createPolyline(this, directionPositionList, 5, this.getColorByPosition(i));
                Polyline pl =  mMap.addPolyline(polylineOptions);
                polylineArrayList.remove(i);

                polylineArrayList.add(i,pl);

                txtDistance.setTypeface(txtDistance.getTypeface(), Typeface.BOLD);
                txtDuration.setTypeface(txtDuration.getTypeface(), Typeface.BOLD);



            } else {
                Pair<Integer, Boolean> k = Pair.create(i, false);
                lytRoutes.getChildAt(i).setTag(k);
            }

        }


    }


    /**
     * Returns the index of the first card tagged as selected, or 0 when none is.
     */
    private int OnSelectionRoute() {
        int ii = 0;
        for (int i = 0; i < this.lytRoutes.getChildCount(); i++) {
            Pair<Integer, Boolean> k = (Pair<Integer, Boolean>) lytRoutes.getChildAt(i).getTag();
            if (k.second) {
                ii = i;
                // Jumping i to the child count ends the loop at the first match.
                i = this.lytRoutes.getChildCount();
            }
        }

        return ii;
    }


    /**
     * Both lists are built, but the unplotted one sets the adapter last, so it is the one visible,
     * matching tab 0. Clustering then fills the map.
     */
    private void initMenuDrawer() {

        initOrderPlotting();
        initOrdersWithoutPlotting();
        refreshClusteringOrders(action, new HashMap<>());
    }


    /**
     * Runs clustering in the background. The callback replaces clusters and redraws the markers,
     * and the current order is centred again.
     */
    private void refreshClusteringOrders(Integer action, HashMap<String, Object> params) {


        new ClusteringOrdersTask(baseApplication.getSession(), persistenceController,
                items -> {

                    currentCamera = null;
                    clusters = items;
                    showOrdersOnMap();

                }, action, params).execute();

    }

    /**
     * Groups assigned orders without coordinates by date, leaving out empty groups, and sets the
     * first tab's count.
     */
    private void initOrdersWithoutPlotting() {


        List<Date> groups = persistenceController.getOrderRepository().getGroupDate(baseApplication.getSession(), Utils.ASSIGNED_ORDER, filter);
        List<Pair<Date, List<EOrder>>> dateGroups = new ArrayList<>();
        totalSinPlotear = 0;
        for (Date date : groups) {
            Pair<Date, List<EOrder>> pair = Pair.create(date, persistenceController.getOrderRepository().getOrdersUnConfirm(baseApplication.getSession(), Utils.ASSIGNED_ORDER, date));
            if (pair.second.size() > 0) {
                dateGroups.add(pair);
            }

            // Empty groups add 0, so the total is the number of orders actually listed.
            totalSinPlotear = totalSinPlotear + pair.second.size();
        }


        tabLayout.getTabAt(0).setText(getString(R.string.string_27, totalSinPlotear));
        // Rows in this list start plot mode when tapped and can call the recipient; the adapter
        // also gets the last location.
        ShippingOrderMapAdapter shippingOrderAdapter = new ShippingOrderMapAdapter(getBaseContext(), dateGroups, orderCallListener, unConfirmClickListener, false, mLastLocation);

        recyclerViewMapOrders.setAdapter(shippingOrderAdapter);

    }


    /**
     * Rebuilds the plotted list grouped by date. It also clears currentOrder, so every caller
     * loses the selection.
     */
    private void initOrderPlotting() {


        // The tab count comes from the session-wide plotted query, not from the date groups built
        // below.
        totalPloteados = persistenceController.getOrderRepository().getOrdersPlotting(baseApplication.getSession()).size();
        tabLayout.getTabAt(1).setText(getString(R.string.string_28, totalPloteados));

        List<Date> groups = persistenceController.getOrderRepository().getGroupDateLatLng(baseApplication.getSession(), Utils.ASSIGNED_ORDER, filter);
        List<Pair<Date, List<EOrder>>> dateGroups = new ArrayList<>();

        for (Date date : groups) {
            Pair<Date, List<EOrder>> pair = Pair.create(date, persistenceController.getOrderRepository().getOrdersPlotting(baseApplication.getSession(), Utils.ASSIGNED_ORDER, date));
            if (pair.second.size() > 0) {
                dateGroups.add(pair);
            }
        }

        ShippingOrderMapAdapter shippingOrderAdapter = new ShippingOrderMapAdapter(getBaseContext(), dateGroups, orderCallListener, latlngClickListener, true, mLastLocation);
        recyclerViewMapOrders.setAdapter(shippingOrderAdapter);
        currentOrder = null;

    }


    /**
     * Opening another order is blocked during a shipment; the dialog's OK only closes the drawer.
     */
    private void OnShowMap(EOrder e) {

        if (shipping != null && shipping.second) {
            OnShowDialog(getString(R.string.information),
                    getString(R.string.string_29),
                    getString(R.string.ok),
                    "",
                    object -> drawer.closeDrawers(),
                    null);


        } else {

            currentSelected = 2;
            onOrderClick(e.getTransationID());

        }


    }


    /**
     * Removes tracked markers, then clears the whole map, including route polylines, and the
     * toolbar title.
     */
    private void clearOrderMarker() {
        for (Marker mk : plots) {
            mk.remove();
        }
        runOnUiThread(() -> {
            mMap.clear();
            toolbar.setTitle("");
        });

    }


    /**
     * Forces mode 0 before reclustering, which overwrites any mode chosen from the menu.
     */
    private void showOrdersPlottingInMap() {
        action = 0;
        refreshClusteringOrders(action, new HashMap<>());//show plotting
    }

    /**
     * Sets up the map, starts location updates and, if work was on before, restores the working
     * state and any shipment in progress.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The camera starts on this fixed point at zoom 12 until a location fix moves it.
        LatLng havana = new LatLng(23.117184, -82.361431);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(havana, 12f));

        mMap.setBuildingsEnabled(false);
        mMap.setIndoorEnabled(false);
        mMap.setTrafficEnabled(false);


        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);

        mMap.setOnCameraMoveListener(cameraMoveListener);
        mMap.setOnMarkerClickListener(markerClickListener);

        // Must follow the assignment of mMap, because granted permission leads to
        // setMyLocationEnabled on it.
        requestLocationUpdates();


        this.isWorking = Preferences.getBooleanPreference(this, "WORKING_DISTRIBUTOR", false);
        swhWorking.setChecked(isWorking);
        if (isWorking) {
            // The first report waits two seconds, giving the first location fix time to arrive; a
            // null location is skipped.
            new Handler().postDelayed(() -> OnSendMyCurrentLocation(mLastLocation, isWorking), 2 * 1000);
            OnWriteWayPoint();
            swhWorking.setText(getString(R.string.string_2));


            // A saved id other than -1 means a shipment was running. The order is reopened and the
            // shipment pair rebuilt, with both route buttons hidden.
            Long value = Preferences.getLongPreference(this, "WORKING_ORDER_DISTRIBUTOR", -1L);
            if (!value.equals(-1L)) {
                currentSelected = 2;
                onOrderClick(value);
                this.btnShowDirections.setVisibility(View.GONE);
                this.btnShippingStart.setVisibility(View.GONE);
                shipping = Pair.create(currentOrder, true);
                toolbar.setTitle(getString(R.string.order_number, currentOrder.getTransationID().toString()));

            }
        }

    }


    /**
     * Requests high-accuracy fixes every second, delivered on the calling thread's looper, or asks
     * for fine location permission first on API 23 and above.
     */
    public void requestLocationUpdates() {


        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        if (Build.VERSION.SDK_INT >= 23) {


            if (ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                mMap.setMyLocationEnabled(true);

            } else {
                checkLocationPermission();
            }


        } else {


            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            mMap.setMyLocationEnabled(true);
        }
    }


    /**
     * Asks for fine location under request code 1, first explaining why when the system says a
     * rationale should be shown.
     */
    private void checkLocationPermission() {

        if (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {


                new AlertDialog.Builder(this, R.style.MyDialogTheme)
                        .setTitle(getString(R.string.string_30))
                        .setMessage(getString(R.string.string_31))
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                            ActivityCompat.requestPermissions(
                                    ActivityMap.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    1);
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }
    }

    /**
     * Request code 1 is the location request from checkLocationPermission; a grant starts updates,
     * a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                        mMap.setMyLocationEnabled(true);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.string_32), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Metres between the last accepted location and the newest fix; shared by the two threshold
     * checks below.
     */
    float distance = 0;

    /**
     * Handles location batches, of which only the newest fix is used. Movement thresholds decide
     * when the track, camera and server are updated.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            if (locationList.size() > 0) {
                Location location = locationList.get(locationList.size() - 1);
                // After the first fix, updates happen only while working; when not working,
                // mLastLocation keeps its first value.
                if (mLastLocation != null) {


                    if (ActivityMap.this.isWorking) {

                        distance = mLastLocation.distanceTo(location);

                        // A move of 50 m or more is accepted: it extends the track during a
                        // shipment, becomes the new last location and moves the camera at the
                        // current zoom or 12.
                        if (distance >= 50) {
                            if (delivery) OnWriteTrack(shipping.first.getTransationID().intValue(), location);

                            // The location is reported here and distance is reset to 0, so the
                            // 20 m check below never fires on the same fix.
                            OnSendMyCurrentLocation(location, isWorking);
                            distance = 0;
                            mLastLocation = location;
                            LatLng ltg =  new LatLng(location.getLatitude(), location.getLongitude());
                            OnMoveCameraAutomatic(ltg, (cameraPosition != null) ? cameraPosition.zoom : 12f);
                            if (recyclerViewMapOrders.getAdapter() != null) {
                                ((ShippingOrderMapAdapter) recyclerViewMapOrders.getAdapter()).setMyCurrentLocation(mLastLocation);
                            }

                        }


                        // Moves between 20 and 50 metres send the location without replacing
                        // mLastLocation, so distances keep adding up from the same point.
                        if (distance >= 20) {
                            OnSendMyCurrentLocation(location, isWorking);
                        }
                    }


                } else {

                    // The first fix is always stored; while working it also moves the camera and,
                    // during a shipment, starts the track.
                    if (ActivityMap.this.isWorking) {
                        if (delivery) OnWriteTrack(currentOrder.getTransationID().intValue(), location);

                        LatLng ltg =  new LatLng(location.getLatitude(), location.getLongitude());
                        OnMoveCameraAutomatic(ltg, (cameraPosition != null) ? cameraPosition.zoom : 12f);
                    }


                    ActivityMap.this.mLastLocation = location;
                    if (recyclerViewMapOrders.getAdapter() != null) {
                        ((ShippingOrderMapAdapter) recyclerViewMapOrders.getAdapter()).setMyCurrentLocation(mLastLocation);
                    }


                }
            }

        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        background = false;
    }


    @Override
    public void onPause() {
        background = true;
        super.onPause();
    }


    /**
     * Location updates stop here; otherwise the callback would keep running with this activity's
     * state after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        background = false;

        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();

    }


    /**
     * Call button handler from both order lists; it passes the order to OnCall.
     */
    private IOnclick orderCallListener = new IOnclick() {
        @Override
        public void onClick(Object object) {
            EOrder e = (EOrder) object;
            OnCall(e);
        }
    };

    /**
     * Row tap in the unplotted list: the order is loaded by id and plot mode is shown so the user
     * can pin its position.
     */
    private IOnclick unConfirmClickListener = new IOnclick() {
        @Override
        public void onClick(Object object) {

            plot = true;
            currentSelected = 1;
            Long value = (Long) object;
            currentOrder = persistenceController.getOrderRepository().getOrder(value, baseApplication.getSession());
            ActivityMap.this.drawer.closeDrawers();
            ActivityMap.this.markerPing.setVisibility(View.VISIBLE);
            ActivityMap.this.btnPlot.setVisibility(View.VISIBLE);
            ActivityMap.this.btnCancelPlot.setVisibility(View.VISIBLE);

            OnShowDialog(getString(R.string.information),
                    getString(R.string.string_35),
                    getString(R.string.ok),
                    "",
                    null,
                    null);


        }
    };


    /**
     * Posts a location notification with id 501. API 26 and above use NotificationUtils' channel
     * builder; older versions use OnStartNotification.
     */
    private void OnSendNotification() {

        if (Build.VERSION.SDK_INT >= 26) {

            if (mLastLocation != null) {
                Notification.Builder nb = mNotificationUtils.getAndroidChannelNotification(getString(R.string.string_33), mLastLocation.getLatitude() + ", " + mLastLocation.getLongitude());

                Intent intentNotify = new Intent(getApplicationContext(), ActivityMap.class);
                // The request code comes from the current time, so each PendingIntent is a new one
                // instead of reusing an earlier one.
                PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), intentNotify, 0);

                nb.setContentIntent(pIntent);
                mNotificationUtils.getManager().notify(501, nb.build());


            }


        } else {
            // Below API 26 a null mLastLocation throws while the text is formatted, and the
            // exception is caught, so nothing is posted.
            try {
                this.OnStartNotification(ActivityMap.class,
                        false,
                        false,
                        getString(R.string.location, mLastLocation.getLatitude(), mLastLocation.getLongitude()),
                        "");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds an auto-cancelling notification that opens the given activity. Sound and vibration
     * are added to the defaults only when requested.
     */
    public void OnStartNotification(Class activity, boolean sound, boolean vibrate, String contentText, String ticker) {

        Intent intentNotify = new Intent(getApplicationContext(), activity);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentNotify, 0);

        Notification n = new Notification.Builder(getApplicationContext())
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_stat_local_shipping)
                .setContentIntent(pIntent)
                .setAutoCancel(true).build();

        if (sound) {
            n.defaults |= Notification.DEFAULT_SOUND;
        }

        if (vibrate) {
            n.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // The fixed id 501 means each notification replaces the previous one.
        mNotificationUtils.getManager().notify(501, n);
    }

    /**
     * Fills the bottom sheet for currentOrder. Confirmed orders lose the confirm and option
     * buttons and get a suffix in their title.
     */
    private void onShowBottomNearby() {
        bottomSheetNearby.setVisibility(View.VISIBLE);
        // Tabs become spaces and line breaks are removed, so a multi-line address fits on one
        // line.
        txtAddress.setText(currentOrder.getAddress().replace("\t", " ").replace("\n", ""));

        // Distance and time stay hidden until a shipment starts and fills them.
        txtDistanceTo.setVisibility(View.INVISIBLE);
        txtTime.setVisibility(View.INVISIBLE);

        toolbar.setTitleTextColor(Color.BLACK);

        if (currentOrder.getState().equals(Utils.CONFIRM_ORDER)) {
            btnConfirmOrder.setVisibility(View.GONE);
            btnOptionConfirm.setVisibility(View.GONE);
            toolbar.setTitle(getString(R.string.order_number, currentOrder.getTransationID().toString()));
            txtTitlePoint.setText(getString(R.string.order_number, currentOrder.getTransationID().toString()) + " " + getString(R.string.parentise, getString(R.string.confirm)));

        } else {
            btnConfirmOrder.setVisibility(View.VISIBLE);
            btnOptionConfirm.setVisibility(View.VISIBLE);
            toolbar.setTitle(getString(R.string.order_number, currentOrder.getTransationID().toString()));
            txtTitlePoint.setText(getString(R.string.order_number, currentOrder.getTransationID().toString()));
        }

    }

    /**
     * Lets the user choose one order of a cluster by transaction id; Detail opens it through
     * onOrderClick.
     */
    private void showOrderId(List<EOrder> orders) {
        String[] nombres = new String[orders.size()];
        for (int i = 0; i < orders.size(); i++) {
            nombres[i] = orders.get(i).getTransationID().toString();
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.orders))
                .setSingleChoiceItems(nombres, 0, null)
                .setPositiveButton(getString(R.string.detail), (dialog1, whichButton) -> {
                    dialog1.dismiss();
                    int selectedPosition = ((AlertDialog) dialog1).getListView().getCheckedItemPosition();


                    onOrderClick(Long.valueOf(nombres[selectedPosition]));


                }).show();
    }


    /**
     * Resolves a marker tag or list id. It is first looked up as a transaction id and otherwise
     * used as an index into clusters.
     */
    private void onOrderClick(Long id) {

        currentOrder = persistenceController.getOrderRepository().getOrder(id, baseApplication.getSession());
        if (currentOrder == null)
            currentOrder = clusters.get(id.intValue()).getCurrentOrder();

        // A cluster without a single current order opens the list of its orders instead.
        if (currentOrder == null) {
            showOrderId(clusters.get(id.intValue()).orderList);
        } else if (currentOrder != null) {
            more();
        }
    }


    /**
     * Opens the sheet for currentOrder: reclusters in mode 0, resets the route controls and
     * centres the order with the bottom padding.
     */
    private void more() {
        showOrdersPlottingInMap();
        onShowBottomNearby();
        drawer.closeDrawers();
        btnShippingStart.setVisibility(View.GONE);
        btnShowDirections.setVisibility(View.VISIBLE);
        this.lytRoutes.removeAllViews();
        this.lytRoutes.setVisibility(View.GONE);

        // The zoom is kept and only the camera centre moves to the order.
        LatLng l1 = new LatLng(Double.valueOf(currentOrder.getLat()), Double.valueOf(currentOrder.getLng()));
        OnMoveCameraAutomatic(l1, mMap.getCameraPosition().zoom);
        googleMapPadding(true, 182);
    }


    /**
     * Animates the camera to the route's bounds with 100 px of padding on each side.
     */
    private void setCameraWithCoordinationBounds(Route route) {
        LatLng southwest = route.getBound().getSouthwestCoordination().getCoordination();
        LatLng northeast = route.getBound().getNortheastCoordination().getCoordination();
        LatLngBounds bounds = new LatLngBounds(southwest, northeast);
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }


    /**
     * Builds a camera move to a point at the given zoom without applying it; the overload uses
     * zoom 11.
     */
    private CameraUpdate defaultCamera(LatLng lt, float zoom) {
        return CameraUpdateFactory.newLatLngZoom(lt, zoom);
    }

    private CameraUpdate defaultCamera(LatLng lt) {
        return CameraUpdateFactory.newLatLngZoom(lt, 11f);
    }

    /**
     * True when the straight-line distance is strictly below Utils.RADIUS_SEARCH metres. Both
     * locations must be non-null.
     */
    private Boolean isRadius(Location current, Location place) {
        float distanceInMeters = current.distanceTo(place);
        boolean isWithinRadius = distanceInMeters < Utils.RADIUS_SEARCH;

        return isWithinRadius;
    }


    /**
     * Moves the camera without animation and remembers the update in currentCamera.
     */
    private void OnMoveCameraAutomatic(LatLng lt, float zoom) {
        currentCamera = defaultCamera(lt, zoom);
        mMap.moveCamera(currentCamera);
    }

    private void OnMoveCameraAutomatic(LatLng lt, CameraUpdate cameraUpdate) {
        currentCamera = cameraUpdate;
        mMap.moveCamera(currentCamera);
    }


    /**
     * Reports the location and working status to the server; a null location is skipped and the
     * response is ignored.
     */
    private void OnSendMyCurrentLocation(Location location, Boolean status) {
        if (location == null) return;
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        controllerManager.getServiceController().getOrderService().sendMyCurrentLocationService((success, result) -> {



        }, token, location, status, baseApplication.getSession());

    }


    /**
     * Draws a drawable at its intrinsic size into an ARGB bitmap usable as a marker icon.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Adds a marker with a rendered icon showing the count o, and tags it with the given id for
     * markerClickListener.
     */
    private void addMarker(Double lat, Double lng, Integer drawable, String title, Long transactionId, Integer o) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.title(title);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(drawable, String.valueOf(o))));
        Marker m = mMap.addMarker(markerOptions);
        m.setTag(transactionId);
        plots.add(m);
    }

    /**
     * Renders the custom marker layout into a bitmap; a count of "1" shows no number.
     */
    private Bitmap getMarkerBitmapFromView(@DrawableRes int resId, String text) {


        View customMarkerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_custom_marker, null);
        TextView txtNumber = customMarkerView.findViewById(R.id.txtNumber);
        text = text.equals("1") ? "" : text;
        txtNumber.setText(text);

        ImageView markerIcon = customMarkerView.findViewById(R.id.markerIcon);
        markerIcon.setImageResource(resId);
        // The view never enters a window, so it is measured, laid out and drawn by hand to get its
        // size and pixels.
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return returnedBitmap;
    }


    /**
     * Saves the new coordinates on currentOrder, then recomputes the delivery sequence and reloads
     * the order by id.
     */
    private void OnUpdateLatLng(Double lat, Double lng, Long transationID) {
        currentOrder.setLat(String.valueOf(lat));
        currentOrder.setLng(String.valueOf(lng));
        persistenceController.getOrderRepository().update(currentOrder);
        OnRefreshOrderDelivery(transationID);

    }


    /**
     * Orders plotted assigned orders by delivery sequence from the current location, then rebuilds
     * the plotted list and reloads the order with id value.
     */
    private void OnRefreshOrderDelivery(Long value) {
        List<EOrder> orders = persistenceController.getOrderRepository().getOrdersPlotting(baseApplication.getSession(), Utils.ASSIGNED_ORDER);

        List<GraphParam> params = new ArrayList<>();
        // Node -1 is the driver's position. It has no order, so the lookup below skips it. Before
        // the first GPS fix there is no position, and the sequence is computed from the orders.
        GraphParam p1 = new GraphParam(-1L, mLastLocation);
        if (mLastLocation != null) {
            params.add(p1);
        }
        for (EOrder ed : orders) {
            Location l1 = new Location("");
            l1.setLatitude(Double.valueOf(ed.getLat()));
            l1.setLongitude(Double.valueOf(ed.getLng()));

            GraphParam p2 = new GraphParam(ed.getTransationID(), l1);

            params.add(p2);
        }

        toolbar.setTitle("");
        showProgressBar(getString(R.string.string_34));
        new GraphTask(this, nodes -> {


            // Position in the returned node list sets the sequence: for nodes [-1, 42, 17], order
            // 42 gets 2 and order 17 gets 3.
            for (int i = 0; i < nodes.size(); i++) {

                EOrder eo = getOrderByTransactionId(nodes.get(i), orders);
                if (eo != null) {
                    eo.setDeliveryOrder(i + 1);

                    persistenceController.getOrderRepository().update(eo);
                }


            }

            removePolyline();
            OnRefreshOrderPlotting();
            // OnRefreshOrderPlotting clears currentOrder, so the order is reloaded by the id
            // passed in.
            currentOrder = persistenceController.getOrderRepository().getOrder(value, baseApplication.getSession());
            dismissProgressBar();


        }, params).execute();
    }


    /**
     * Linear search by transaction id; returns null when no order matches, including the -1 start
     * node.
     */
    private EOrder getOrderByTransactionId(Long i, List<EOrder> orders) {
        for (EOrder ed : orders) {
            if (ed.getTransationID().equals(i)) {
                return ed;
            }
        }

        return null;
    }


    /**
     * Shared message dialog. An empty negative label leaves out that button, and the callbacks
     * receive an empty string.
     */
    private void OnShowDialog(String title, String data, String positiveButton, String negativeButton, IOnclick onShowPositiveButton, IOnclick onShowNegativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(data).setTitle(title).setIcon(R.drawable.ic_app_logo);

        builder.setPositiveButton(positiveButton, (dialog, id) -> {
            dialog.dismiss();
            if (onShowPositiveButton != null) onShowPositiveButton.onClick("");

        });

        if (!negativeButton.isEmpty()) {

            builder.setNegativeButton(negativeButton, (dialog, id) -> {
                dialog.dismiss();
                if (onShowNegativeButton != null) onShowNegativeButton.onClick("");
            });


        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Closes the track file through the application and clears the saved file name.
     */
    private void OnFinishFileGPX() {
        baseApplication.OnFinishFileGPX();
        Preferences.saveStringPreference(this, "CURRENT_FILE_GPX", "");
    }

    /**
     * The file itself is created by baseApplication; the caller ignores the returned value.
     */
    private String OnCreateFile(String current) {

        return baseApplication.OnCreateFile(current);
    }


    /**
     * Forwards Dexter's permission callbacks to the activity methods that place the call or report
     * the denial.
     */
    public class AppPermissionListener implements PermissionListener {

        private final ActivityMap activity;

        public AppPermissionListener(final ActivityMap activity) {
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
        public void onPermissionRationaleShouldBeShown(final PermissionRequest permission, final PermissionToken token) {
            activity.showPermissionRationale(token);
        }
    }


    /***
     * File Using
     ***/

    private List<EOrder> getOrders() {
        // Flattens the orders of all current clusters into one list for the waypoint file.
        List<EOrder> aux = new ArrayList<>();
        for (ClusteringOrdersTask.Cluster cl : clusters) {
            for (EOrder eo : cl.orderList) {
                aux.add(eo);
            }
        }

        return aux;
    }


    private void OnWriteWayPoint() {
        // File write failures are caught, so a GPX problem never interrupts the map flow.
        try {
            baseApplication.OnWriteWayPoint(getOrders());
        } catch (Exception e) {
        }
    }


    private void OnWriteRoute(List<LatLng> snappedPoints, Integer orderId) {
        // The route for orderId is written through baseApplication; errors are caught.
        try {
            baseApplication.OnWriteRoute(snappedPoints, orderId);
        } catch (Exception e) {
        }
    }


    private void OnWriteTrack(Integer orderId, Location currentLocation) {
        // Adds one track point for the order; errors are caught so the location callback keeps
        // running.
        try {
            baseApplication.OnWriteTrack(orderId, currentLocation);
        } catch (Exception e) {
        }
    }


}
