package com.zalmerel.distributor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmerel.distributor.view.activity.BaseActivity;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.order.DispatchActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches the per-dispatch actions as a user does: log in, open the assigned orders, sync them
 * from the backend and pick an entry of a dispatch's popup menu.
 */
public abstract class DispatchJobsTestBase extends AppTestBase {

    /** Like waitFor, but also lets delayed main-looper posts (Handler.postDelayed) run. */
    protected void settle(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** Logs in as ana, opens her assigned orders and syncs them from the backend. */
    protected DispatchActivity openAssignedDispatches() {
        return openAssignedDispatches(openMain("ana@example.com", "ana2024").get());
    }

    /** Opens the assigned orders from the main screen and syncs them from the backend. */
    protected DispatchActivity openAssignedDispatches(MainActivity main) {
        main.findViewById(R.id.btnShippingOrder).performClick();
        Intent intent = nextStarted(main);
        assertEquals(DispatchActivity.class.getName(), intent.getComponent().getClassName());
        DispatchActivity dispatches = Robolectric.buildActivity(DispatchActivity.class, intent).setup().get();
        dispatches.findViewById(R.id.btnSyncOrder).performClick();
        TextView total = dispatches.findViewById(R.id.textTotalOrders);
        settle(() -> !"0".equals(total.getText().toString()) && !total.getText().toString().isEmpty());
        return dispatches;
    }

    /** Opens the popup of the dispatch with this id and picks the entry with this option code. */
    protected void pickOption(DispatchActivity activity, long dispatch, int option) {
        RecyclerView groups = activity.findViewById(R.id.recycleViewOrderDispatch);
        layout(groups);
        for (int i = 0; i < groups.getAdapter().getItemCount(); i++) {
            View group = groups.findViewHolderForAdapterPosition(i).itemView;
            View header = group.findViewById(R.id.layoutItemView);
            if ("0".equals(header.getTag().toString())) {
                header.performClick();
            }
            RecyclerView items = group.findViewById(R.id.recyclerViewDispatchItems);
            layout(items);
            for (int j = 0; j < items.getAdapter().getItemCount(); j++) {
                View row = items.findViewHolderForAdapterPosition(j).itemView;
                TextView id = row.findViewById(R.id.textDispatchId);
                if (id.getText().toString().equals("Despacho #" + dispatch)) {
                    row.findViewById(R.id.btnMoreOption).performClick();
                    PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
                    ListView menu = findList(popup.getContentView());
                    for (int k = 0; k < menu.getAdapter().getCount(); k++) {
                        if (((MenuItem) menu.getAdapter().getItem(k)).getItemId() == option) {
                            menu.performItemClick(null, k, menu.getAdapter().getItemId(k));
                            return;
                        }
                    }
                    fail("no option " + option);
                }
            }
        }
        fail("no dispatch #" + dispatch);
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

    /** The next screen of the app an activity started, past permission requests; null if none. */
    protected static Intent nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || intent.getComponent().getClassName().startsWith("com.karumi.dexter"))) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
    }

    /** The row of the remittance list that shows this remittance, or null while it is not listed. */
    protected static View remittanceRow(Activity activity, long remittanceId) {
        RecyclerView list = activity.findViewById(R.id.recycleViewRemittance);
        if (list.getAdapter() == null) return null;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup expanded = list.getChildAt(i).findViewById(R.id.expandedList);
            for (int j = 0; expanded != null && j < expanded.getChildCount(); j++) {
                Object tag = expanded.getChildAt(j).getTag();
                if (tag instanceof android.util.Pair && ((Long) ((android.util.Pair) tag).second) == remittanceId)
                    return expanded.getChildAt(j);
            }
        }
        return null;
    }

    /** The text of the snackbar the screen shows now, or null. */
    protected static String snackbar(Activity activity) throws ReflectiveOperationException {
        Field field = BaseActivity.class.getDeclaredField("snackbar");
        field.setAccessible(true);
        Snackbar snackbar = (Snackbar) field.get(activity);
        return snackbar == null ? null
                : ((TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** Presses a button of an alert dialog; the dialog calls its listener from the main looper. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest support-library alert dialog on screen. */
    protected static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
