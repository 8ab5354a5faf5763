/*
 * Runs the remittance screens under Robolectric, logged in as one account, against the backend
 * stub held in the inherited backend field. Each test reaches a RemittanceActivity from the main
 * screen's button, a drawer entry or the balance screen, and loads it with sync. It acts on rows
 * picked by long press through runOnSelected. It then checks three places: the screen's totals and
 * snackbar, the stub's remittance state, and the local repository with the bank ledger that ledger
 * reads. Totals are read only after a wait, because the list fills in after the click returns.
 */
package com.zalmerel.distributor;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.bank.BalanceActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceDetailActivity;
import com.zalmerel.distributor.view.activity.order.ShippingOrderActivity;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.fragment.ReportListBottomSheet;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemittanceJobsTest extends AppTestBase {

    /**
     * Reads the support action bar title, which differs for each entry point. The cast fails for
     * an activity that is not an AppCompatActivity, and a screen without a support action bar
     * gives null and so a NullPointerException.
     */
    private String title(Activity activity) {
        return ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    /** Presses the list's sync button and waits for the list it reloads. */
    private void sync(RemittanceActivity screen) {
        screen.findViewById(R.id.btnSyncRemittance).performClick();
        // The snackbar is the sync's answer. Only after it appears and advance(50) runs does the
        // wait turn to the total, and that wait ends on the total's first non-empty value.
        waitFor(() -> snackbar(screen) != null);
        advance(50);
        waitFor(() -> !text(screen, R.id.textTotalRemittances).isEmpty());
    }

    /**
     * Opens the assigned list from the main button and syncs it. Callers then start with the two
     * assigned remittances, 204 at $120 and 205 at $300, shown as 2 rows totalling $420.
     */
    private RemittanceActivity assignedList(MainActivity main) {
        main.findViewById(R.id.btnRemesas).performClick();
        RemittanceActivity screen = open(main, RemittanceActivity.class);
        sync(screen);
        return screen;
    }

    /** Selects the remittances with a long press, then runs the menu action on them and accepts its question. */
    private void runOnSelected(RemittanceActivity screen, int menuItem, long... ids) {
        // Each id must already be a row on screen, so the list has to be synced first. With no row
        // selected, the menu item only shows a snackbar asking for long presses, as r3 checks, and
        // no question appears for the positive press to accept.
        for (long id : ids)
            remittanceRow(screen, id).performLongClick();
        shadowOf(screen).clickMenuItem(menuItem);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Bank operations of the account every test logs in with. The tests index them in the order
     * returned and read getEndAmount as the running balance after each entry.
     */
    private List<EBank> ledger() {
        return persistence().getBankRepository().getAllBankOperation("ana@example.com");
    }

    /**
     * Each list kind is reached from its own entry and shows its own title. The server's assigned
     * list is opened from the balance screen's to-deliver field after a sync from the menu, and it
     * shows the same two remittances as the local assigned list.
     */
    @Test
    public void r1ListsEachStatusFromItsEntry() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        RemittanceActivity assigned = assignedList(main);
        assertEquals("Remesas asignadas", title(assigned));
        assertEquals("2", text(assigned, R.id.textTotalRemittances));
        assertEquals("$420.00", text(assigned, R.id.textTotalAmount));

        RemittanceActivity pool = fromDrawer(main, R.id.nav_new_remittances, RemittanceActivity.class);
        waitFor(() -> !text(pool, R.id.textTotalRemittances).isEmpty());
        assertEquals("Remesas disponibles", title(pool));
        assertEquals(View.VISIBLE, pool.findViewById(R.id.textEmptyRemittance).getVisibility());

        RemittanceActivity confirmed = fromDrawer(main, R.id.nav_remittances_confirm, RemittanceActivity.class);
        waitFor(() -> !text(confirmed, R.id.textTotalRemittances).isEmpty());
        assertEquals("Remesas confirmadas", title(confirmed));
        assertEquals("0", text(confirmed, R.id.textTotalRemittances));

        RemittanceActivity history = fromDrawer(main, R.id.nav_remittance_history, RemittanceActivity.class);
        waitFor(() -> !text(history, R.id.textTotalRemittances).isEmpty());
        assertEquals("Historial de remesas", title(history));
        assertEquals("2", text(history, R.id.textTotalRemittances));

        syncFromMenu(main);
        main.findViewById(R.id.btnBalance).performClick();
        BalanceActivity balance = open(main, BalanceActivity.class);
        balance.findViewById(R.id.txtToDeliver).performClick();
        RemittanceActivity server = open(balance, RemittanceActivity.class);
        waitFor(() -> !text(server, R.id.textTotalRemittances).isEmpty());
        assertEquals("Remesas asignadas ZALMEREL", title(server));
        assertEquals("2", text(server, R.id.textTotalRemittances));
    }

    /**
     * A stale pool entry, 999, is stored before the download. Afterwards it is gone, and exactly
     * the three server pool remittances remain, totalling $430.
     */
    @Test
    public void r2DownloadsThePoolReplacingTheStoredOne() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        ERemittance stale = new ERemittance();
        stale.setRemittanceID(999L);
        stale.setStatus(Utils.UNASSIGNED_REMITTANCE);
        persistence().getRemittanceRepository().create(stale);

        RemittanceActivity pool = fromDrawer(main, R.id.nav_new_remittances, RemittanceActivity.class);
        sync(pool);

        assertEquals("Hay 3 disponibles.", snackbar(pool));
        waitFor(() -> "3".equals(text(pool, R.id.textTotalRemittances)));
        assertEquals("$430.00", text(pool, R.id.textTotalAmount));
        assertNull(persistence().getRemittanceRepository().getRemittance(999L));
        assertEquals(3, persistence().getRemittanceRepository().getRemittancesUnassigned().size());
    }

    /**
     * Pressing the take action with nothing selected only prompts for a selection. Taking 201 and
     * 203 marks both assigned on the stub with owner 7 and stores them as assigned to the
     * session's distributor. It leaves 202 in the pool as the single remaining row.
     */
    @Test
    public void r3TakesTheSelectedRemittancesFromThePool() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        RemittanceActivity pool = fromDrawer(main, R.id.nav_new_remittances, RemittanceActivity.class);
        sync(pool);
        waitFor(() -> "3".equals(text(pool, R.id.textTotalRemittances)));

        shadowOf(pool).clickMenuItem(R.id.item_take_remittances);
        assertEquals("Seleccione las remesas manteniéndolas presionadas.", snackbar(pool));

        runOnSelected(pool, R.id.item_take_remittances, 201, 203);
        waitFor(() -> "Se pudieron seleccionar 2 remesas.".equals(snackbar(pool)));

        assertEquals("assigned", backend.getRemittanceState(201));
        assertEquals("assigned", backend.getRemittanceState(203));
        assertEquals("pool", backend.getRemittanceState(202));
        assertEquals(Long.valueOf(7), backend.getRemittanceOwner(203));
        ERemittance taken = persistence().getRemittanceRepository().getRemittance(203L);
        assertEquals(Utils.ASSIGNED_REMITTANCE, taken.getStatus());
        assertEquals(app().getSession().getId(), taken.getDistributorId());
        List<EBank> ledger = ledger();
        assertEquals(2, ledger.size());
        // Two ledger entries, one per taken remittance, bring the balance to -180. So 201 and 203
        // add up to $180, and 202, the rest of the $430 pool, is $250.
        assertEquals(-180d, ledger.get(1).getEndAmount(), 0.001);
        waitFor(() -> "1".equals(text(pool, R.id.textTotalRemittances)));
    }

    /**
     * Releasing both assigned remittances returns them to the stub's pool. Locally they are stored
     * as unassigned with their selection cleared.
     */
    @Test
    public void r4ReleasesTheSelectedAssignedRemittances() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        RemittanceActivity assigned = assignedList(main);

        runOnSelected(assigned, R.id.item_release_remittances, 204, 205);
        waitFor(() -> "Se pudieron librar 2 remesas.".equals(snackbar(assigned)));

        assertEquals("pool", backend.getRemittanceState(204));
        assertEquals("pool", backend.getRemittanceState(205));
        ERemittance released = persistence().getRemittanceRepository().getRemittance(205L);
        assertEquals(Utils.UNASSIGNED_REMITTANCE, released.getStatus());
        assertNull(released.getSelected());
        List<EBank> ledger = ledger();
        // The ledger holds the two entries from the assign sync, which end at -420. It adds one
        // release entry for each remittance, and these bring the balance back to 0.
        assertEquals(4, ledger.size());
        assertEquals("Remesa Liberada", ledger.get(3).getMessage());
        assertEquals(0d, ledger.get(3).getEndAmount(), 0.001);
        waitFor(() -> "0".equals(text(assigned, R.id.textTotalRemittances)));

        // Taken back from the pool, a released remittance is debited again.
        RemittanceActivity pool = fromDrawer(main, R.id.nav_new_remittances, RemittanceActivity.class);
        sync(pool);
        runOnSelected(pool, R.id.item_take_remittances, 205);
        waitFor(() -> String.valueOf(snackbar(pool)).startsWith("Se pudieron seleccionar"));
        assertEquals(5, ledger().size());
        // The fifth entry debits only 205, so the balance goes from 0 to -300, its amount.
        assertEquals(-300d, ledger().get(4).getEndAmount(), 0.001);
    }

    /**
     * Syncing a second time adds no entries: the ledger keeps one entry per assigned remittance.
     * The first entry carries the assignment message, and the second ends at -420, the sum of 120
     * and 300.
     */
    @Test
    public void r5SyncsAssignedRemittancesOnceIntoTheLedger() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        RemittanceActivity assigned = assignedList(main);
        assertEquals("Le han asignado 2 remesas.", snackbar(assigned));
        ERemittance stored = persistence().getRemittanceRepository().getRemittance(205L);
        assertEquals(Utils.ASSIGNED_REMITTANCE, stored.getStatus());
        assertEquals("Andrés Mora", stored.getClientName());

        sync(assigned);
        List<EBank> ledger = ledger();
        assertEquals(2, ledger.size());
        assertEquals("Remesa asignada.", ledger.get(0).getMessage());
        assertEquals(-420d, ledger.get(1).getEndAmount(), 0.001);
    }

    /**
     * Here 205 is released on the server and 204 is deleted locally. The server list still shows
     * 204 alone at $120, so its rows come from the stub, not from the repository. Showing it does
     * not store 204 back.
     */
    @Test
    public void r6ShowsTheServersAssignedListWithoutStoringIt() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        syncFromMenu(main);
        main.findViewById(R.id.btnBalance).performClick();
        BalanceActivity balance = open(main, BalanceActivity.class);
        RemittanceActivity assigned = fromDrawer(main, R.id.nav_assigned_remittances, RemittanceActivity.class);
        waitFor(() -> "2".equals(text(assigned, R.id.textTotalRemittances)));
        runOnSelected(assigned, R.id.item_release_remittances, 205);
        waitFor(() -> "1".equals(text(assigned, R.id.textTotalRemittances)));
        persistence().getRemittanceRepository().delete(204L);

        balance.findViewById(R.id.txtToDeliver).performClick();
        RemittanceActivity server = open(balance, RemittanceActivity.class);
        waitFor(() -> "1".equals(text(server, R.id.textTotalRemittances)));
        assertEquals("$120.00", text(server, R.id.textTotalAmount));
        RecyclerView list = server.findViewById(R.id.recycleViewRemittance);
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(persistence().getRemittanceRepository().getRemittance(204L));
    }

    /**
     * The confirmed list's sync button opens a date-range calendar instead of syncing at once,
     * which is why the sync helper is not used here.
     */
    @Test
    public void r7DownloadsConfirmedRemittancesOfThePickedRange() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        RemittanceActivity confirmed = fromDrawer(main, R.id.nav_remittances_confirm, RemittanceActivity.class);
        waitFor(() -> "0".equals(text(confirmed, R.id.textTotalRemittances)));

        confirmed.findViewById(R.id.btnSyncRemittance).performClick();
        android.app.Dialog calendar = ShadowDialog.getLatestDialog();
        CalendarPickerView picker = calendar.findViewById(R.id.calendar_view);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -2);
        // The range runs from two days ago to today. The download brings remittance 206 at $90 and
        // stores it in confirmed state.
        picker.selectDate(from.getTime());
        picker.selectDate(new Date());
        calendar.findViewById(R.id.btnOkDlg).performClick();
        waitFor(() -> snackbar(confirmed) != null);

        assertEquals("Se recuperaron 1 remesas", snackbar(confirmed));
        waitFor(() -> "1".equals(text(confirmed, R.id.textTotalRemittances)));
        assertEquals("$90.00", text(confirmed, R.id.textTotalAmount));
        assertEquals(Utils.CONFIRMED_REMITTANCE, persistence().getRemittanceRepository().getRemittance(206L).getStatus());
    }

    @Test
    public void r8ShowsARemittanceFromTheList() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        RemittanceActivity assigned = assignedList(main);
        remittanceRow(assigned, 204).performClick();
        RemittanceDetailActivity detail = open(assigned, RemittanceDetailActivity.class);

        assertEquals("204", text(detail, R.id.orderid));
        assertEquals("Sin confirmar", text(detail, R.id.txtStatus));
        assertEquals("Sofía Vidal", text(detail, R.id.textClientName));
        assertEquals("Carmen Vidal", text(detail, R.id.textRecipientName));
        assertEquals("Nuevo Vedado", text(detail, R.id.textMunicipality));
        assertEquals("$120.00", text(detail, R.id.textAmount));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fabMenuConfirm).getVisibility());
    }

    /**
     * Online, confirming 204 changes both the stub's state and the screen. Leaving by the home
     * item returns RESULT_OK with the remittance id.
     */
    @Test
    public void r9ConfirmsADeliveryOnlineAndOffline() throws Exception {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        RemittanceActivity assigned = assignedList(main);

        remittanceRow(assigned, 204).performClick();
        RemittanceDetailActivity online = open(assigned, RemittanceDetailActivity.class);
        online.findViewById(R.id.fbConfirm).performClick();
        waitFor(() -> "La remesa ha sido confirmadas".equals(snackbar(online)));
        assertEquals("confirmed", backend.getRemittanceState(204));
        assertEquals("Confirmada", text(online, R.id.txtStatus));
        shadowOf(online).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(online).getResultCode());
        assertEquals(204L, shadowOf(online).getResultIntent().getLongExtra(RemittanceDetailActivity.REMITTANCE_ID, 0));

        // With the stub stopped, confirming 205 still shows Confirmada. It is stored locally as
        // confirmed with its sync flag set.
        backend.stop();
        remittanceRow(assigned, 205).performClick();
        RemittanceDetailActivity offline = open(assigned, RemittanceDetailActivity.class);
        offline.findViewById(R.id.fbConfirm).performClick();
        waitFor(() -> "Confirmada".equals(text(offline, R.id.txtStatus)));
        ERemittance pending = persistence().getRemittanceRepository().getRemittance(205L);
        assertEquals(Utils.CONFIRMED_REMITTANCE, pending.getStatus());
        assertTrue(pending.getSync());
        // The stub is started again on port 8080 and put back in the field, since it was stopped
        // above.
        backend = stubs.backend.BackendServer.start(8080);
    }

    /**
     * The report of a pool row opens a bottom sheet whose BODY list starts with the count and the
     * total, 3 and $430. It then has one line per municipality, here one remittance of $250 in La
     * Habana - Playa.
     */
    @Test
    public void r10ShowsTheConsolidatedReportOfADate() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        RemittanceActivity pool = fromDrawer(main, R.id.nav_new_remittances, RemittanceActivity.class);
        sync(pool);
        waitFor(() -> "3".equals(text(pool, R.id.textTotalRemittances)));
        RecyclerView list = pool.findViewById(R.id.recycleViewRemittance);
        // A RecyclerView attaches no child views until it is laid out, so getChildAt(0) needs this
        // layout first.
        layout(list);
        // The row's more-options button opens a popup, and pickPopupItem then chooses its report
        // entry.
        list.getChildAt(0).findViewById(R.id.btnMoreOption).performClick();
        pickPopupItem(R.id.item_report);

        ReportListBottomSheet report = (ReportListBottomSheet) pool.getSupportFragmentManager()
                .findFragmentByTag(ReportListBottomSheet.TAG);
        assertNotNull(report);
        List<String> body = report.getArguments().getStringArrayList(ReportListBottomSheet.BODY);
        assertEquals("<b>Remesas:</b> 3", body.get(0));
        assertEquals("<b>Monto total:</b> $430.00", body.get(1));
        assertTrue(body.contains("<b>La Habana - Playa:</b> 1 ($250.00)"));
    }

    @Test
    public void r10AlsoReportsADateGroupOfOrders() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        syncFromMenu(main);
        // The settings' grouped view of orders.
        Preferences.saveBooleanPreference(app(), "VIEW_ORDER_GROUP", true);
        // The grouping preference is saved before the orders screen is built. Its list then has
        // group rows with a group name and a more-options button.
        ShippingOrderActivity orders = fromDrawer(main, R.id.nav_shipping_order, ShippingOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.recycleViewShippingOrder);
        // The adapter may still be unset or empty right after the screen opens, so the wait checks
        // both conditions before layout.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layout(list);
        String group = ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.textGroupName)).getText().toString();
        list.getChildAt(0).findViewById(R.id.btnMoreOption).performClick();
        pickPopupItem(R.id.item_report);

        ReportListBottomSheet report = (ReportListBottomSheet) orders.getSupportFragmentManager()
                .findFragmentByTag(ReportListBottomSheet.TAG);
        List<String> body = report.getArguments().getStringArrayList(ReportListBottomSheet.BODY);
        // The group's name carries its date in its first 10 characters and its order count between
        // brackets. The report's title and first line must match these. For a name whose bracketed
        // part reads 5, the first line must be "<b>Órdenes:</b> 5". A name without brackets makes
        // substring throw.
        assertEquals("Consolidado del " + group.substring(0, 10), report.getArguments().getString(ReportListBottomSheet.TITLE));
        assertEquals("<b>Órdenes:</b> " + group.substring(group.indexOf('[') + 1, group.indexOf(']')), body.get(0));
        assertTrue(body.contains("<b>Productos</b>"));
    }
}
