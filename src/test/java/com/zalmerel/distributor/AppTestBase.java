package com.zalmerel.distributor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.karumi.dexter.Dexter;
import com.zalmerel.distributor.logic.controller.ControllerManager;
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.activity.BaseActivity;
import com.zalmerel.distributor.view.activity.LoginActivity;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.SplashActivity;
import com.zalmerel.distributor.view.activity.map.ActivityMap;
import com.zalmerel.distributor.view.activity.order.DispatchActivity;
import com.zalmerel.distributor.view.activity.order.ShippingOrderActivity;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.fragment.AppSettingBottomSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in backend, which is started on the port that
 * R.string.URL_SERVER names with a fresh copy of its seed for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        resetStatics(ControllerManager.class);
        Field manager = BaseApplication.class.getDeclaredField("controllerManager");
        manager.setAccessible(true);
        manager.set(null, ControllerManager.Instance(app().getBaseContext()));
        // FileProvider keeps the roots of the first test's files directory; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // A pooled connection would outlive the previous test's server.
        System.setProperty("http.keepAlive", "false");
        backend = BackendServer.start(8080);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        // Requests still in flight would answer on the next test's main looper.
        Field connectivity = ControllerManager.class.getDeclaredField("connectivityController");
        connectivity.setAccessible(true);
        Object controller = connectivity.get(null);
        if (controller != null) {
            Field queueField = controller.getClass().getDeclaredField("requestQueue");
            queueField.setAccessible(true);
            RequestQueue queue = (RequestQueue) queueField.get(controller);
            if (queue != null) {
                queue.cancelAll(request -> true);
                queue.stop();
            }
        }
    }

    /** The controllers live in static fields that outlast a test's Application: each test builds them anew. */
    private static void resetStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    protected BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds; Volley answers arrive there from its threads. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** The screen an activity started last, or fails when it started none. */
    protected Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the app from its launcher and logs in as the user gives; returns the login screen. */
    protected LoginActivity logIn(String user, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toLogin = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        typeLogin(login, user, password);
        return login;
    }

    /** Logs in with a good password and opens the main screen the login starts. */
    protected ActivityController<MainActivity> openMain(String user, String password) {
        LoginActivity login = logIn(user, password);
        waitFor(login::isFinishing);
        Intent toMain = nextStarted(login);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, toMain).setup();
    }

    /** Types the user and password into the login screen and presses its button. */
    protected static void typeLogin(LoginActivity login, String user, String password) {
        type(login, R.id.editUserName, user);
        type(login, R.id.editPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Runs what is due on the main looper now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the delayed posts of a screen (lists load a few ms after start, the main screen refreshes 1 s after it resumes) run. */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Measures and lays out a view on a 1080 px wide screen, as tall as its content. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** Builds the screen the given one started last, after checking which it is. */
    protected <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        advance(50);
        return activity;
    }

    /** Picks an item of the main screen's drawer. */
    protected static void pickDrawerItem(MainActivity main, int itemId) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        advance(10);
    }

    /** Picks a drawer item of the main screen and builds the screen it starts. */
    protected <T extends Activity> T fromDrawer(MainActivity main, int itemId, Class<T> screen) {
        pickDrawerItem(main, itemId);
        return open(main, screen);
    }

    /** Runs the main screen's sync from its menu (balance, assigned remittances, orders) to its end. */
    protected void syncFromMenu(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.item_sync);
        waitFor(() -> app().getSession().getSyncLastDate() != null);
    }

    /** Opens the settings sheet from the main screen's menu; returns its dialog. */
    protected static Dialog openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.item_setting);
        advance(10);
        AppSettingBottomSheet sheet = (AppSettingBottomSheet) main.getSupportFragmentManager().findFragmentByTag("AppSettingBottomSheet");
        assertNotNull("the settings sheet is not shown", sheet);
        return sheet.getDialog();
    }

    /** The text of the snackbar the screen made last, or null. */
    protected static String snackbar(Activity activity) {
        Snackbar snackbar = snackbarOf(activity);
        if (snackbar == null)
            return null;
        return ((TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    protected static Snackbar snackbarOf(Activity activity) {
        try {
            Field field = BaseActivity.class.getDeclaredField("snackbar");
            field.setAccessible(true);
            return (Snackbar) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the snackbar shown in the screen's window, or null. */
    protected static String snackbarText(Activity activity) {
        TextView view = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    /** The latest support-library alert dialog on screen. */
    protected static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of a dialog, or null when it has none. */
    protected static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses a button of an alert dialog; the dialog calls its listener from the main looper. */
    protected static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    /** Presses a button of the dialog shown last. */
    protected static void pressDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        press(dialog, which);
        advance(10);
    }

    /** Checks a row of the latest single-choice dialog and presses its positive button. */
    protected static void choose(int position) {
        AlertDialog dialog = latestAlert();
        dialog.getListView().setItemChecked(position, true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** Sets the day of the date picker shown last and presses its positive button. */
    protected static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        advance(10);
    }

    /** Picks the item with this id of the popup menu shown last (support PopupMenu). */
    protected static void pickPopupItem(int itemId) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        ListView listView = findList(popup.getContentView());
        assertNotNull("popup without a list", listView);
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                listView.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("the popup has no item " + itemId);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    protected IPersistenceController persistence() {
        return app().getControllerManager().getPersistenceController();
    }

    protected EOrder order(long id) {
        return persistence().getOrderRepository().getOrder(id, app().getSession());
    }

    /** Dexter keeps one request at a time in a static instance that outlives a test's screens. */
    protected static void resetDexter() throws ReflectiveOperationException {
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** JobIntentService keeps its enqueuers, with the job scheduler of the first test's application, in a static map. */
    protected static void resetJobIntentServices() throws ReflectiveOperationException {
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** Runs the work of a job service as the job scheduler would (its onHandleWork is protected). */
    protected void runJobWork(Class<? extends JobIntentService> type) throws ReflectiveOperationException {
        JobIntentService service = Robolectric.buildService(type).create().get();
        Method work = type.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent(app(), type));
    }

    protected LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix taken now at the given place, accurate to the given metres. */
    protected static Location location(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private NetworkInfo network;

    /** Takes the device's connection away, or gives it back. */
    protected void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            network = manager.getActiveNetworkInfo();
            shadowOf(manager).setActiveNetworkInfo(null);
        } else {
            shadowOf(manager).setActiveNetworkInfo(network);
        }
    }

    /** The main screen's map button opens the map screen. */
    protected ActivityMap openMap(MainActivity main) {
        main.findViewById(R.id.btnMap).performClick();
        return open(main, ActivityMap.class);
    }

    /** The map of the map screen, once it shows its markers. */
    protected GoogleMap googleMap(ActivityMap activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        advance(1000);
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        return map[0];
    }

    /** Presses the list's sync button and waits for the server's message. */
    protected void syncOrders(Activity list) {
        ShadowToast.reset();
        list.findViewById(R.id.btnSyncOrder).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        advance(50);
    }

    /** With the settings' "group by date", the orders button opens the assigned orders by date, then syncs them. */
    protected ShippingOrderActivity assignedOrders(MainActivity main) {
        Preferences.saveBooleanPreference(main, "VIEW_ORDER_GROUP", true);
        main.findViewById(R.id.btnShippingOrder).performClick();
        ShippingOrderActivity list = open(main, ShippingOrderActivity.class);
        syncOrders(list);
        return list;
    }

    /** The rows of every dispatch of the list, each date group expanded. */
    protected static List<View> dispatchRows(DispatchActivity activity) {
        return groupRows(activity.findViewById(R.id.recycleViewOrderDispatch), R.id.layoutItemView, R.id.recyclerViewDispatchItems);
    }

    protected static View dispatchRow(DispatchActivity activity, long dispatch) {
        for (View row : dispatchRows(activity)) {
            if (text(row, R.id.textDispatchId).equals("Despacho #" + dispatch))
                return row;
        }
        throw new AssertionError("no dispatch #" + dispatch);
    }

    /** Expands every group of ShippingOrderActivity and returns its order rows. */
    protected static List<View> orderRows(ShippingOrderActivity activity) {
        return groupRows(activity.findViewById(R.id.recycleViewShippingOrder), R.id.btnExpanded, R.id.recyclerViewOrders);
    }

    protected static View orderRow(ShippingOrderActivity activity, long id) {
        for (View row : orderRows(activity)) {
            if (Long.valueOf(id).equals(row.getTag()))
                return row;
        }
        throw new AssertionError("no order " + id);
    }

    /** The rows of a list of groups, each group expanded by its button (tagged "0" while closed). */
    private static List<View> groupRows(RecyclerView groups, int expandButton, int itemList) {
        layout(groups);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < groups.getAdapter().getItemCount(); i++) {
            View group = groups.findViewHolderForAdapterPosition(i).itemView;
            View expand = group.findViewById(expandButton);
            if ("0".equals(expand.getTag().toString()))
                expand.performClick();
            RecyclerView items = group.findViewById(itemList);
            layout(items);
            for (int j = 0; j < items.getAdapter().getItemCount(); j++)
                rows.add(items.findViewHolderForAdapterPosition(j).itemView);
        }
        return rows;
    }

    /** The row of the date-grouped remittance list that shows this remittance, or null while it is not listed. */
    protected static View remittanceRow(Activity activity, long remittanceId) {
        RecyclerView list = activity.findViewById(R.id.recycleViewRemittance);
        if (list.getAdapter() == null)
            return null;
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup expanded = list.getChildAt(i).findViewById(R.id.expandedList);
            for (int j = 0; expanded != null && j < expanded.getChildCount(); j++) {
                Object tag = expanded.getChildAt(j).getTag();
                if (tag instanceof Pair && ((Long) ((Pair) tag).second) == remittanceId)
                    return expanded.getChildAt(j);
            }
        }
        return null;
    }
}
