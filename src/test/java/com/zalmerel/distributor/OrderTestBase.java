package com.zalmerel.distributor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.JobIntentService;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.zalmerel.distributor.logic.services.Job.ConfirmOrderJobService;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.repository.impl.IOrderRepository;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.order.DispatchActivity;
import com.zalmerel.distributor.view.activity.order.OrderDetailActivity;
import com.zalmerel.distributor.view.activity.order.ShippingOrderActivity;
import com.zalmerel.distributor.view.common.Preferences;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the order screens as ana does from the main screen against the stand-in backend, which
 * holds six orders of hers: 100231 (confirmed), 100232 (cancelled) and 100233 (assigned) in
 * dispatch 555 for yesterday, 100234-100236 (assigned) in dispatch 556 for today.
 */
public abstract class OrderTestBase extends AppTestBase {

    @Before
    public void prepareDevice() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        // Dexter keeps one request at a time in a static instance that outlives a test's screens.
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // JobIntentService keeps the job scheduler of the first test's application.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** Lets the delayed posts of a screen (lists load a few ms after start) run. */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Checks a row of the latest single-choice dialog and presses its positive button. */
    static void choose(int position) {
        AlertDialog dialog = latestAlert();
        dialog.getListView().setItemChecked(position, true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** Checks the row of the latest single-choice dialog that reads so and presses OK. */
    static void choose(String entry) {
        ListView list = latestAlert().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(list.getItemAtPosition(i).toString())) {
                choose(i);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** Dialog buttons hand their click to the main looper. */
    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the popup menu a row's button opened (support PopupMenu). */
    static void pickPopupItem(int position) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(window.getContentView());
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        }
        return null;
    }

    IOrderRepository orders() {
        return app().getControllerManager().getPersistenceController().getOrderRepository();
    }

    EOrder order(long id) {
        return orders().getOrder(id, app().getSession());
    }

    <T extends Activity> T start(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        advance(50);
        return activity;
    }

    static void navigate(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Presses the list's sync button and waits for the server's message. */
    void sync(Activity list) {
        list.findViewById(R.id.btnSyncOrder).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        advance(50);
    }

    /** Main screen's orders button, then the sync of the assigned dispatches. */
    DispatchActivity assignedDispatches(MainActivity main) {
        main.findViewById(R.id.btnShippingOrder).performClick();
        DispatchActivity dispatches = start(main, DispatchActivity.class);
        sync(dispatches);
        return dispatches;
    }

    /** The rows of every dispatch of the list, each date group expanded. */
    static List<View> dispatchRows(DispatchActivity activity) {
        RecyclerView groups = activity.findViewById(R.id.recycleViewOrderDispatch);
        layout(groups);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < groups.getAdapter().getItemCount(); i++) {
            View group = groups.findViewHolderForAdapterPosition(i).itemView;
            View header = group.findViewById(R.id.layoutItemView);
            if ("0".equals(header.getTag().toString()))
                header.performClick();
            RecyclerView items = group.findViewById(R.id.recyclerViewDispatchItems);
            layout(items);
            for (int j = 0; j < items.getAdapter().getItemCount(); j++)
                rows.add(items.findViewHolderForAdapterPosition(j).itemView);
        }
        return rows;
    }

    static View dispatchRow(DispatchActivity activity, long dispatch) {
        for (View row : dispatchRows(activity)) {
            if (text(row, R.id.textDispatchId).equals("Despacho #" + dispatch))
                return row;
        }
        throw new AssertionError("no dispatch #" + dispatch);
    }

    static int groupCount(Activity activity, int list) {
        RecyclerView groups = activity.findViewById(list);
        return groups.getAdapter().getItemCount();
    }

    /** Expands every group of ShippingOrderActivity and returns its order rows. */
    static List<View> orderRows(ShippingOrderActivity activity) {
        RecyclerView groups = activity.findViewById(R.id.recycleViewShippingOrder);
        layout(groups);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < groups.getAdapter().getItemCount(); i++) {
            View group = groups.findViewHolderForAdapterPosition(i).itemView;
            View expand = group.findViewById(R.id.btnExpanded);
            if ("0".equals(expand.getTag().toString()))
                expand.performClick();
            RecyclerView items = group.findViewById(R.id.recyclerViewOrders);
            layout(items);
            for (int j = 0; j < items.getAdapter().getItemCount(); j++)
                rows.add(items.findViewHolderForAdapterPosition(j).itemView);
        }
        return rows;
    }

    static View orderRow(ShippingOrderActivity activity, long id) {
        for (View row : orderRows(activity)) {
            if (Long.valueOf(id).equals(row.getTag()))
                return row;
        }
        throw new AssertionError("no order " + id);
    }

    /** With the settings' "group by date", the orders button opens the assigned orders by date. */
    ShippingOrderActivity assignedOrders(MainActivity main) {
        Preferences.saveBooleanPreference(main, "VIEW_ORDER_GROUP", true);
        main.findViewById(R.id.btnShippingOrder).performClick();
        ShippingOrderActivity list = start(main, ShippingOrderActivity.class);
        sync(list);
        return list;
    }

    static String snackbarText(Activity activity) {
        TextView view = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    /** Opens the detail of an order from the assigned orders by date. */
    OrderDetailActivity detail(ShippingOrderActivity list, long id) {
        orderRow(list, id).performClick();
        Intent intent = nextStarted(list);
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getLongExtra(OrderDetailActivity.ORDER_ID, 0));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        advance(50);
        return detail;
    }

    /** Runs the job the main screen enqueued, as the job scheduler would (its work is protected). */
    void runConfirmOrderJob() throws Exception {
        ConfirmOrderJobService service = Robolectric.buildService(ConfirmOrderJobService.class).create().get();
        Method work = ConfirmOrderJobService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
    }
}
