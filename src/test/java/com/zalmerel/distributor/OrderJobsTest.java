/*
 * Drives each order job end to end through real activities under Robolectric. Every test signs in
 * with openMain, reaches a screen by clicking, and checks what the screen shows and what the order
 * repository or the backend recorded. The tests read and write the same order store through
 * orders() and order(id), so a stored order edited with update() between screens is what the next
 * screen reads. Several tests change orders after the first sync to build a case the fixture
 * lacks. Dialogs, popups and toasts are always read as the latest one shown, so each step must run
 * in the order written.
 */
package com.zalmerel.distributor;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.zalmerel.distributor.logic.services.Job.ConfirmOrderJobService;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.printer.BluetoothPrinterActivity;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.PendingActivity;
import com.zalmerel.distributor.view.activity.map.ActivityMap;
import com.zalmerel.distributor.view.activity.order.DispatchActivity;
import com.zalmerel.distributor.view.activity.order.OrderDetailActivity;
import com.zalmerel.distributor.view.activity.order.ShippingOrderActivity;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.fragment.MenuBottomSheet;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order jobs (O1-O9, C12, C13) as ana runs them from the main screen against the stand-in
 * backend, which holds six orders of hers: 100231 (confirmed) 100232 (cancelled) and 100233
 * (assigned) in dispatch 555 for yesterday, 100234-100236 (assigned) in dispatch 556 for today.
 */
/** The order jobs O1-O9, C12 and C13, one test each. */
public class OrderJobsTest extends OrderTestBase {

    @Test
    public void o1ListsTheDispatchesOfEachOrderState() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        DispatchActivity assigned = assignedDispatches(main);
        assertEquals("Vales asignados", ((AppCompatActivity) assigned).getSupportActionBar().getTitle().toString());
        // The assigned total of 4 is 100233 in dispatch 555 plus the three assigned orders of 556,
        // which is why the two dispatch rows read 1 and 3.
        assertEquals("4", text(assigned, R.id.textTotalOrders));
        assertEquals(2, groupCount(assigned, R.id.recycleViewOrderDispatch));
        assertEquals("Órdenes: 1", text(dispatchRow(assigned, 555), R.id.textOrdersCount));
        assertEquals("Órdenes: 3", text(dispatchRow(assigned, 556), R.id.textOrdersCount));

        DispatchActivity confirmed = fromDrawer(main, R.id.nav_shipping_confirm_order, DispatchActivity.class);
        // The confirmed list counts only 100231, and it hides the sync button that the assigned
        // list shows.
        assertEquals("1", text(confirmed, R.id.textTotalOrders));
        assertEquals(View.GONE, confirmed.findViewById(R.id.btnSyncOrder).getVisibility());
        assertEquals("Órdenes: 1", text(dispatchRow(confirmed, 555), R.id.textOrdersCount));

        DispatchActivity history = fromDrawer(main, R.id.nav_shipping_order_history, DispatchActivity.class);
        // History counts orders of every state, so dispatch 555 lists its confirmed, cancelled and
        // assigned orders together: 3.
        assertEquals("6", text(history, R.id.textTotalOrders));
        assertEquals("Órdenes: 3", text(dispatchRow(history, 555), R.id.textOrdersCount));
    }

    @Test
    public void o2GroupsTheDispatchesByDeliveryOrDispatchDate() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        DispatchActivity dispatches = assignedDispatches(main);
        // Dispatch 556 left yesterday for today's deliveries.
        for (long id : new long[]{100234, 100235, 100236}) {
            EOrder order = order(id);
            order.setDispatch(Utils.endDay(-1, order.getDispatch()));
            orders().update(order);
        }
        // With dispatch 556 moved back a day, both dispatches share a dispatch day but keep
        // different delivery days, so only the dispatch-date grouping can merge them.
        shadowOf(dispatches).clickMenuItem(R.id.item_order_by);
        // Picking the second entry stores 1 under GROUP_BY_DATE, and the list regroups at once
        // into a single group that still counts all 4 orders.
        choose(1);
        assertEquals(1, Preferences.getIntPreference(dispatches, "GROUP_BY_DATE", 0));
        assertEquals(1, groupCount(dispatches, R.id.recycleViewOrderDispatch));
        assertEquals("4", text(dispatches, R.id.textTotalOrders));

        shadowOf(dispatches).clickMenuItem(R.id.item_order_by);
        // Reopening the dialog shows the stored choice already checked, so the preference is read
        // back and not only written.
        assertEquals(1, latestAlert().getListView().getCheckedItemPosition());
        choose(0);
        // Going back to the first entry restores grouping by delivery date, which splits the
        // orders again into two days.
        assertEquals(2, groupCount(dispatches, R.id.recycleViewOrderDispatch));
    }

    @Test
    public void o3SyncsTheAssignedOrdersUnlessConfirmationsWaitForUpload() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        DispatchActivity dispatches = assignedDispatches(main);
        // The toast reports the same count of 4 as the assigned total, both taken from the
        // finished sync.
        assertEquals("Se le han asignado 4 órdenes.", ShadowToast.getTextOfLatestToast());
        assertEquals("4", text(dispatches, R.id.textTotalOrders));
        assertNotNull(app().getSession().getSyncLastDate());
        // The sync's last step, the orders of the last days, keeps what the assigned step stored.
        assertEquals("78781234", order(100234).getPhone());
        assertEquals("C42", order(100234).getCourrier());

        // A confirmed order whose sync flag is still set counts as waiting for upload, so the next
        // sync click asks first instead of downloading.
        EOrder confirmed = order(100233);
        confirmed.setState(Utils.CONFIRM_ORDER);
        confirmed.setSync(true);
        orders().update(confirmed);
        dispatches.findViewById(R.id.btnSyncOrder).performClick();
        AlertDialog pending = latestAlert();
        assertEquals("Tienes ordenes pendientes por subir!!!", message(pending));
        // The negative button opens the pending screen rather than syncing, so the stored orders
        // stay as they are.
        press(pending, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(PendingActivity.class.getName(), nextStarted(dispatches).getComponent().getClassName());
    }

    @Test
    public void o4DownloadsTheOrdersOfAChosenDay() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        DispatchActivity history = fromDrawer(main, R.id.nav_shipping_order_history, DispatchActivity.class);
        // No sync has run in this test yet, so the history list starts empty.
        assertEquals("0", text(history, R.id.textTotalOrders));

        shadowOf(history).clickMenuItem(R.id.item_retrieve_order);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Picking yesterday downloads only dispatch 555's three orders, each with its own state,
        // while today's 100234 is never stored.
        pickDate(yesterday);
        // The toast is the only sign that the download finished, so the counts are read only after
        // it appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("3", text(history, R.id.textTotalOrders));
        assertEquals(Utils.CONFIRM_ORDER, order(100231).getState());
        assertEquals(Utils.CANCEL_ORDER, order(100232).getState());
        assertEquals(Utils.ASSIGNED_ORDER, order(100233).getState());
        assertNull(order(100234));
    }

    @Test
    public void o5OpensOneDispatchWithItsOrders() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        DispatchActivity dispatches = assignedDispatches(main);
        dispatchRow(dispatches, 556).performClick();
        // The dispatch screen gets its scope from the intent: the dispatch id, the action that
        // chose the state, and the order ids joined with commas in id order.
        ShippingOrderActivity dispatch = open(dispatches, ShippingOrderActivity.class);
        Intent intent = dispatch.getIntent();
        assertEquals(556L, intent.getLongExtra("dispatch", 0));
        assertEquals(Utils.ASSIGNED_ORDER.longValue(), intent.getLongExtra("Action", 0));
        assertEquals("100234,100235,100236", intent.getStringExtra("ordersIds"));
        assertEquals("Vales asignados #556", dispatch.getSupportActionBar().getTitle().toString());
        assertEquals("3", text(dispatch, R.id.textTotalOrders));
        // All three order rows of dispatch 556 are listed, matching the total shown in the header.
        assertEquals(3, orderRows(dispatch).size());
    }

    @Test
    public void o6ListsOrdersByDateOrMunicipalityAndPrintsTheSelected() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        ShippingOrderActivity list = assignedOrders(main);
        assertEquals(list.getString(R.string.assigned_delivery_vouchers), list.getSupportActionBar().getTitle());
        assertEquals("4", text(list, R.id.textTotalOrders));
        // The four assigned orders fall on two delivery days, hence two groups.
        assertEquals(2, groupCount(list, R.id.recycleViewShippingOrder));

        shadowOf(list).clickMenuItem(R.id.item_options);
        advance(50);
        // With no order selected, the options button shows this hint instead of opening the
        // options sheet.
        assertEquals("Seleccione una orden manteniéndola presionada.", snackbarText(list));
        // Select all on a group that is still collapsed selects nothing.
        RecyclerView groups = list.findViewById(R.id.recycleViewShippingOrder);
        layout(groups);
        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnMoreOption).performClick();
        pickPopupItem(R.id.item_selected);

        // Long clicks select 100234 and 100236, and the print prompt then counts exactly these 2.
        orderRow(list, 100234).performLongClick();
        orderRow(list, 100236).performLongClick();
        shadowOf(list).clickMenuItem(R.id.item_options);
        advance(50);
        MenuBottomSheet sheet = (MenuBottomSheet) list.getSupportFragmentManager().findFragmentByTag(MenuBottomSheet.TAG);
        sheet.getDialog().findViewById(R.id.btnOptionPrinter).performClick();
        AlertDialog print = latestAlert();
        assertEquals("¿Desea imprimir las órdenes seleccionadas?\n Total de órdenes: 2", message(print));
        press(print, AlertDialog.BUTTON_POSITIVE);
        Intent printer = nextStarted(list);
        assertEquals(BluetoothPrinterActivity.class.getName(), printer.getComponent().getClassName());
        // The printer screen gets the selected ids as strings, in the order they were selected.
        assertEquals(Arrays.asList("100234", "100236"), printer.getStringArrayListExtra("ids"));

        // Municipality groups merge names ignoring case, and so do their orders.
        EOrder lower = order(100236);
        lower.setMunicipalityName("centro habana");
        orders().update(lower);
        shadowOf(list).clickMenuItem(R.id.item_order_by);
        choose(2);
        // The order count and the number of rows both stay at 4, so changing the case of one
        // municipality name drops no order from the grouped list.
        assertEquals(3, groupCount(list, R.id.recycleViewShippingOrder));
        assertEquals("4", text(list, R.id.textTotalOrders));
        assertEquals(4, orderRows(list).size());
    }

    @Test
    public void o7RemovesTheConfirmedOrdersOfADispatch() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        assignedDispatches(main);
        // Only the state changes and the sync flag is left untouched, so the confirmed list counts
        // 3: 100231 plus these two.
        for (long id : new long[]{100234, 100236}) {
            EOrder order = order(id);
            order.setState(Utils.CONFIRM_ORDER);
            orders().update(order);
        }
        DispatchActivity confirmed = fromDrawer(main, R.id.nav_shipping_confirm_order, DispatchActivity.class);
        assertEquals("3", text(confirmed, R.id.textTotalOrders));

        dispatchRow(confirmed, 556).findViewById(R.id.btnMoreOption).performClick();
        pickPopupItem(6);
        AlertDialog ask = latestAlert();
        // The prompt counts only the confirmed orders of dispatch 556, 2, not all three of its
        // orders.
        assertEquals("¿Desea eliminar las órdenes seleccionadas?\n Total de órdenes: 2", message(ask));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        // Removal runs off the main thread, so the test waits until the total falls to the single
        // confirmed order left, 100231.
        waitFor(() -> "1".equals(text(confirmed, R.id.textTotalOrders)));

        assertNull(order(100234));
        assertNull(order(100236));
        // The still-assigned 100235 of the same dispatch stays on the device beside 100231.
        assertNotNull(order(100231));
        assertNotNull(order(100235));
    }

    @Test
    public void o8ShowsTheVoucherStatusAndNoteOfAnOrder() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        ShippingOrderActivity list = assignedOrders(main);
        EOrder noted = order(100235);
        // The note is stored before the detail opens, because the detail reads the order when it
        // starts.
        noted.setNote("Llamar antes de llegar.");
        orders().update(noted);

        OrderDetailActivity detail = detail(list, 100235);
        assertEquals("100235", text(detail, R.id.orderid));
        // An assigned order reads as unconfirmed and keeps its confirm button visible.
        assertEquals("Sin Confirmar", text(detail, R.id.txtStatus));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fbConfirm).getVisibility());
        // The delivery voucher is rendered as HTML into the WebView, and the check only looks for
        // the recipient's name in it.
        String html = shadowOf((WebView) detail.findViewById(R.id.webviewValeEntrega)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Lidia Fernández"));
        detail.findViewById(R.id.layoutViewNote).performClick();
        idle();
        assertEquals("Llamar antes de llegar.", message(latestAlert()));
        shadowOf(detail).clickMenuItem(android.R.id.home);
        // Leaving through the home button returns a cancelled result to the list.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());

        OrderDetailActivity other = detail(list, 100234);
        // 100234, whose note this test leaves untouched, shows no note row.
        assertEquals(View.GONE, other.findViewById(R.id.layoutViewNote).getVisibility());
    }

    @Test
    public void o9CallsTheRecipient() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        OrderDetailActivity detail = detail(assignedOrders(main), 100234);
        detail.findViewById(R.id.fbCall).performClick();
        AlertDialog numbers = latestAlert();
        // The call dialog lists the order's two numbers, and the first one is read back before the
        // second is chosen.
        assertEquals(2, numbers.getListView().getCount());
        assertEquals("58781234", numbers.getListView().getItemAtPosition(0));
        choose(1);
        Intent call = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        // Choosing the second entry dials its number with a tel: URI sent through ACTION_VIEW.
        assertEquals("tel:78781234", call.getData().toString());
    }

    @Test
    public void c12ResendsConfirmationsLeftOfflineOnReturnToTheMainScreen() throws Exception {
        ActivityController<MainActivity> controller = openMain("ana@example.com", "ana2024");
        assignedDispatches(controller.get());
        // Each order is marked confirmed offline, with the sync flag set and the recipient's id
        // and name, so it waits in the upload queue.
        for (long id : new long[]{100233, 100235}) {
            EOrder order = order(id);
            order.setState(Utils.CONFIRM_ORDER);
            order.setSync(true);
            order.setCi("85010112345");
            order.setName("María");
            order.setConfirmedShippingClient(new Date());
            orders().update(order);
        }
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // All jobs are cleared first, so any confirmation job found afterwards was scheduled by
        // the resume and not by the earlier sync.
        scheduler.cancelAll();
        // Pausing and resuming the main screen runs its resume path again, which is where waiting
        // confirmations are sent again.
        controller.pause().resume();

        boolean enqueued = false;
        for (JobInfo job : scheduler.getAllPendingJobs())
            enqueued |= job.getService().getClassName().equals(ConfirmOrderJobService.class.getName());
        assertTrue(enqueued);
        runJobWork(ConfirmOrderJobService.class);
        // The wait ends only when both uploads arrived and the later order's sync flag was
        // cleared, so the checks below see the final state.
        waitFor(() -> backend.getConfirmations().size() == 2 && !order(100235).getSync());

        List<JsonObject> sent = backend.getConfirmations();
        // Confirmations go out in id order, and each one carries the order's id as IdTransaction
        // and the recipient id as ci.
        assertEquals(100233L, sent.get(0).get("IdTransaction").getAsLong());
        assertEquals("85010112345", sent.get(0).get("ci").getAsString());
        assertEquals(100235L, sent.get(1).get("IdTransaction").getAsLong());
        assertFalse(order(100233).getSync());
        assertEquals(Utils.CONFIRM_ORDER, order(100235).getState());
    }

    @Test
    public void c13ConfirmsOrRejectsTheDeliveryAddressOfAnOrder() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        assignedDispatches(main);
        ActivityMap map = openMap(main);
        GoogleMap google = googleMap(map);
        Marker marker = google.getMarkers().get(0);
        // Calling the map's click listener directly acts as tapping the first marker, which
        // selects that order's address.
        google.getOnMarkerClickListener().onMarkerClick(marker);

        map.findViewById(R.id.btnConfirmAddress).performClick();
        choose("Confirmar dirección");
        // Confirming the address sends one decision with approved true.
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> backend.getAddressDecisions().size() == 1);
        assertTrue(backend.getAddressDecisions().get(0).get("approved").getAsBoolean());

        map.findViewById(R.id.btnOptionConfirm).performClick();
        // The option button gives the reject path, which sends a second decision with approved
        // false and then shows this toast.
        choose("No aprobar dirección");
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> backend.getAddressDecisions().size() == 2);
        assertFalse(backend.getAddressDecisions().get(1).get("approved").getAsBoolean());
        assertEquals("Decisión enviada", ShadowToast.getTextOfLatestToast());
    }
}
