package com.zalmerel.distributor;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.repository.impl.IOrderRepository;
import com.zalmerel.distributor.printer.BluetoothPrinterActivity;
import com.zalmerel.distributor.view.activity.LoginActivity;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.SplashActivity;
import com.zalmerel.distributor.view.activity.bank.BalanceActivity;
import com.zalmerel.distributor.view.activity.bank.BalanceHistoryActivity;
import com.zalmerel.distributor.view.activity.order.NotificationActivity;
import com.zalmerel.distributor.view.activity.order.ShippingOrderActivity;
import com.zalmerel.distributor.view.activity.order.ViewReportActivity;
import com.zalmerel.distributor.view.activity.other.AboutActivity;
import com.zalmerel.distributor.view.activity.other.ApkActivity;
import com.zalmerel.distributor.view.activity.other.FeedbackActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens each screen the way the user reaches it, from the screen that starts it, and checks what it shows.
 */
public class ScreensTest extends AppTestBase {

    /** The screen an activity started, built and shown; fails when it started another one. */
    private <T extends Activity> T openPastRequests(Activity from, Class<T> screen) {
        // Dialog buttons answer through the main looper.
        advance(200);
        // Requests to the system (permissions, settings) may come first.
        List<Intent> seen = new ArrayList<>();
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !screen.getName().equals(intent.getComponent().getClassName()))) {
            seen.add(intent);
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(screen.getSimpleName() + " not started; started: " + seen, intent);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        advance(200);
        return activity;
    }

    private MainActivity main() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        advance(200);
        return main;
    }

    /** The main screen after the user synchronised it from its menu. */
    private MainActivity syncedMain() {
        MainActivity main = main();
        syncFromMenu(main);
        advance(200);
        return main;
    }

    /** Clicks a row of the settings sheet the main menu opens. */
    private static void settings(MainActivity main, int row) {
        openSettings(main).findViewById(row).performClick();
        advance(200);
    }

    @Test
    public void splashLeadsToLoginThenToMainOnceASessionIsStored() {
        LoginActivity login = logIn("ana@example.com", "ana2024");
        waitFor(login::isFinishing);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        MainActivity main = openPastRequests(splash, MainActivity.class);
        assertTrue(text(main, R.id.txtBalance).startsWith("$"));
        assertTrue(text(main, R.id.textEndDate).startsWith(main.getString(R.string.last_sync_up)));
    }

    @Test
    public void shippingOrdersOpenGroupedByDateFromTheMainButton() {
        MainActivity main = syncedMain();
        settings(main, R.id.btnActionGroupDate);
        main.findViewById(R.id.btnShippingOrder).performClick();

        ShippingOrderActivity orders = openPastRequests(main, ShippingOrderActivity.class);
        assertEquals(orders.getString(R.string.assigned_delivery_vouchers), orders.getSupportActionBar().getTitle());
        assertNotEquals("0", text(orders, R.id.textTotalOrders));
        assertEquals(text(main, R.id.txtTotalShippingOrder), text(orders, R.id.textTotalOrders));
        RecyclerView list = orders.findViewById(R.id.recycleViewShippingOrder);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void remittancesOpenFromTheMainButton() {
        MainActivity main = syncedMain();
        main.findViewById(R.id.btnRemesas).performClick();

        RemittanceActivity remittances = openPastRequests(main, RemittanceActivity.class);
        waitFor(() -> !remittances.isFinishing() && text(remittances, R.id.textTotalAmount).startsWith("$"));
        assertEquals("Remesas asignadas", remittances.getSupportActionBar().getTitle());
        assertEquals(text(main, R.id.txtTotalRemesas), text(remittances, R.id.textTotalRemittances));
    }

    @Test
    public void localBalanceHistoryOpensFromTheBalanceScreen() {
        MainActivity main = syncedMain();
        main.findViewById(R.id.btnBalance).performClick();
        BalanceActivity balance = openPastRequests(main, BalanceActivity.class);
        balance.findViewById(R.id.BalanceLocal).performClick();

        BalanceHistoryActivity history = openPastRequests(balance, BalanceHistoryActivity.class);
        assertEquals("Balance Local", history.getSupportActionBar().getTitle());
        assertTrue(text(history, R.id.textBalanceValue).startsWith("Balance Local: $"));
    }

    @Test
    public void notificationsOpenFromTheMainMenuWithTheOfficeNotes() {
        MainActivity main = syncedMain();
        IOrderRepository orders = persistence().getOrderRepository();
        EOrder order = orders.byTransactionID(100233L);
        order.setNote("Llamar antes de llegar");
        order.setObserved(false);
        orders.update(order);

        shadowOf(main).clickMenuItem(R.id.item_notifications);
        NotificationActivity notifications = openPastRequests(main, NotificationActivity.class);
        assertEquals("Notificaciones", notifications.getSupportActionBar().getTitle());
        RecyclerView list = notifications.findViewById(R.id.recycleViewNotification);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shownTexts(list).contains("Llamar antes de llegar"));
        assertEquals(Integer.valueOf(0), orders.getSizeNotes(app().getSession()));
    }

    @Test
    public void exportedSummaryIsShownFromTheDrawerExport() {
        MainActivity main = syncedMain();
        pickDrawerItem(main, R.id.nav_export_order_dispatch);
        AlertDialog ask = latestAlert();
        ((EditText) ask.findViewById(R.id.input)).setText("555");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shownDialog("exportado") != null);
        shownDialog("exportado").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ViewReportActivity report = openPastRequests(main, ViewReportActivity.class);
        ArrayList<String> files = report.getIntent().getStringArrayListExtra(ViewReportActivity.FILES);
        assertEquals("Documentos", report.getSupportActionBar().getTitle());
        RecyclerView list = report.findViewById(R.id.recycleViewReport);
        assertEquals(files.size(), list.getAdapter().getItemCount());
        assertTrue(new File(files.get(0)).exists());
        assertTrue(shownTexts(list).contains(new File(files.get(0)).getName()));
    }

    @Test
    public void updateScreenOpensFromTheSettingsSheet() {
        MainActivity main = main();
        settings(main, R.id.btnApkSetting);

        ApkActivity apk = openPastRequests(main, ApkActivity.class);
        assertEquals("Actualización", apk.getSupportActionBar().getTitle());
        assertEquals("Versión instalada: " + BuildConfig.VERSION_NAME, text(apk, R.id.textApkInstalled));
    }

    @Test
    public void aboutOpensFromTheSettingsSheet() {
        MainActivity main = main();
        settings(main, R.id.btnAboutApp);

        AboutActivity about = openPastRequests(main, AboutActivity.class);
        assertEquals(about.getString(R.string.app_name), text(about, R.id.textAppName));
        assertEquals("Versión 2.1.58 (234)", text(about, R.id.textAppVersion));
    }

    @Test
    public void feedbackOpensFromTheDrawer() {
        MainActivity main = main();
        pickDrawerItem(main, R.id.nav_feedback);

        FeedbackActivity feedback = openPastRequests(main, FeedbackActivity.class);
        assertEquals("Enviar opinión", feedback.getSupportActionBar().getTitle());
        assertTrue(feedback.findViewById(R.id.btnSendFeedback).isEnabled());
        assertEquals("", text(feedback, R.id.editFeedback));
    }

    @Test
    public void bluetoothPrinterOpensFromTheOrderOptions() {
        MainActivity main = syncedMain();
        settings(main, R.id.btnActionGroupDate);
        main.findViewById(R.id.btnShippingOrder).performClick();
        ShippingOrderActivity orders = openPastRequests(main, ShippingOrderActivity.class);

        RecyclerView groups = orders.findViewById(R.id.recycleViewShippingOrder);
        groups.getChildAt(0).findViewById(R.id.btnExpanded).performClick();
        advance(200);
        RecyclerView rows = groups.getChildAt(0).findViewById(R.id.recyclerViewOrders);
        layout(rows);
        rows.getChildAt(0).performLongClick();
        shadowOf(orders).clickMenuItem(R.id.item_options);
        advance(200);
        DialogFragment sheet = (DialogFragment) orders.getSupportFragmentManager().getFragments().get(0);
        sheet.getDialog().findViewById(R.id.btnOptionPrinter).performClick();
        advance(200);
        shownDialog("imprimir").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothPrinterActivity printer = openPastRequests(orders, BluetoothPrinterActivity.class);
        assertEquals("No hay impresoras vinculadas. Vincule la impresora en los ajustes de Bluetooth.",
                text(printer, R.id.txtBluetoothStatus));
    }

    /** The shown dialog whose texts hold the given words. */
    private static AlertDialog shownDialog(String words) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && shownTexts(dialog.getWindow().getDecorView()).contains(words)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static String shownTexts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(shownTexts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
