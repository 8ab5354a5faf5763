package com.zalmerel.distributor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmerel.distributor.view.activity.BaseActivity;
import com.zalmerel.distributor.view.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the remittance and bank tests do on their screens. */
public abstract class MoneyTestBase extends AppTestBase {

    /** Lets the delayed posts of a screen (lists load 15-30 ms after start) run. */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a drawer item of the main screen and builds the screen it starts. */
    protected <T extends Activity> T fromDrawer(MainActivity main, int itemId, Class<T> screen) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        return open(main, screen);
    }

    /**
     * Runs the main screen's sync (balance, assigned remittances, orders) to its end, as a user
     * does before opening the balance screen, whose figures come from it.
     */
    protected void syncMain(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.item_sync);
        waitFor(() -> app().getSession().getSyncLastDate() != null);
    }

    /** Builds the screen the given one started last, after checking which it is. */
    protected <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        advance(50);
        return activity;
    }

    /** The text of the snackbar the screen shows now, or null. */
    protected static String snackbar(Activity activity) {
        try {
            Field field = BaseActivity.class.getDeclaredField("snackbar");
            field.setAccessible(true);
            Snackbar snackbar = (Snackbar) field.get(activity);
            if (snackbar == null)
                return null;
            return ((TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the positive button of the dialog shown last. */
    protected static void acceptDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(10);
    }

    /** The row of a date-grouped remittance list that shows the given remittance. */
    protected static View remittanceRow(RecyclerView list, long remittanceId) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup expanded = list.getChildAt(i).findViewById(R.id.expandedList);
            for (int j = 0; expanded != null && j < expanded.getChildCount(); j++) {
                Object tag = expanded.getChildAt(j).getTag();
                if (tag instanceof Pair && ((Long) ((Pair) tag).second) == remittanceId)
                    return expanded.getChildAt(j);
            }
        }
        fail("no row for remittance " + remittanceId);
        return null;
    }

    /** Picks an item of the popup menu shown last. */
    protected static void pickPopupItem(int itemId) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        ListView listView = findList(popup.getContentView());
        assertNotNull("popup without a list", listView);
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                listView.performItemClick(null, i, adapter.getItemId(i));
                advance(10);
                return;
            }
        }
        fail("the popup has no such item");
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
}
