package com.zalmerel.distributor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.order.DispatchActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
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
        dispatchRow(activity, dispatch).findViewById(R.id.btnMoreOption).performClick();
        pickPopupItem(option);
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
}
