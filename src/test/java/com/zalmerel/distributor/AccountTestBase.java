package com.zalmerel.distributor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zalmerel.distributor.view.activity.BaseActivity;
import com.zalmerel.distributor.view.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the account, settings and update tests do on their screens. */
public abstract class AccountTestBase extends AppTestBase {

    /** Lets the delayed posts of a screen (the main screen refreshes 1 s after it resumes) run. */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
    protected static void drawer(MainActivity main, int itemId) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        advance(10);
    }

    /** The text of the snackbar the screen shows now, or null. */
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

    /** Presses a button of the dialog shown last. */
    protected static void pressDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ((AlertDialog) dialog).getButton(which).performClick();
        advance(10);
    }
}
