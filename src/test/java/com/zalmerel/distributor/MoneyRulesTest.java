/*
 * Tests remittance confirmation, the picking of date ranges, and refused or failed bank requests
 * against the stub backend. Each test logs in through AppTestBase and walks the screens by clicks
 * and menu items. It waits on snackbars, toasts and text views, and checks both the local
 * repositories and the backend's state. assignedList opens the remittance screen from the main
 * screen and syncs it until three remittances are listed, which the confirmation test uses as its
 * starting point.
 */
package com.zalmerel.distributor;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.squareup.timessquare.CalendarPickerView;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.bank.BalanceActivity;
import com.zalmerel.distributor.view.activity.bank.BalanceHistoryActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceDetailActivity;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.fragment.MenuBottomSheet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MoneyRulesTest extends AppTestBase {

    /**
     * Opens the remittance list and syncs it; the snackbar marks the end of the sync, and the
     * short advance lets the list refresh before its total is read.
     */
    private RemittanceActivity assignedList(MainActivity main) {
        main.findViewById(R.id.btnRemesas).performClick();
        RemittanceActivity screen = open(main, RemittanceActivity.class);
        screen.findViewById(R.id.btnSyncRemittance).performClick();
        waitFor(() -> snackbar(screen) != null);
        advance(50);
        waitFor(() -> "3".equals(text(screen, R.id.textTotalRemittances)));
        return screen;
    }

    @Test
    public void remittanceConfirmationOutcomes() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        // A remittance the device holds as assigned but the server gave to another distributor.
        ERemittance foreign = new ERemittance();
        // Saved only locally, under the current session's id, as assigned; the test's comment says
        // the server has given it to another distributor.
        foreign.setRemittanceID(207L);
        foreign.setAmount(200d);
        foreign.setStatus(Utils.ASSIGNED_REMITTANCE);
        foreign.setDistributorId(app().getSession().getId());
        persistence().getRemittanceRepository().create(foreign);
        RemittanceActivity assigned = assignedList(main);

        // The server's refusal is reported and the remittance stays assigned, not confirmed offline.
        remittanceRow(assigned, 207).performClick();
        RemittanceDetailActivity detail = open(assigned, RemittanceDetailActivity.class);
        detail.findViewById(R.id.fbConfirm).performClick();
        waitFor(() -> "La remesa no pudo ser confirmada.".equals(snackbar(detail)));
        // After the refusal the remittance stays assigned and getSync is false, so it is not
        // queued as confirmed offline.
        ERemittance refused = persistence().getRemittanceRepository().getRemittance(207L);
        assertEquals(Utils.ASSIGNED_REMITTANCE, refused.getStatus());
        assertFalse(refused.getSync());
        shadowOf(detail).clickMenuItem(android.R.id.home);
        // Leaving by the home button returns RESULT_CANCELED, so the list gets no change to apply.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());

        // The list's options take exactly one selected remittance and confirm it like the detail.
        shadowOf(assigned).clickMenuItem(R.id.item_options);
        // Options with nothing selected only show a hint; a long press on row 205 then selects it.
        assertEquals("Seleccione una sola remesa manteniéndola presionada.", snackbar(assigned));
        remittanceRow(assigned, 205).performLongClick();
        shadowOf(assigned).clickMenuItem(R.id.item_options);
        // The short advance lets the bottom sheet fragment be added before it is looked up by tag.
        advance(10);
        DialogFragment menu = (DialogFragment) assigned.getSupportFragmentManager().findFragmentByTag(MenuBottomSheet.TAG);
        menu.getDialog().findViewById(R.id.btnOptionConfirmOrder).performClick();
        waitFor(() -> "La remesa ha sido confirmadas".equals(snackbar(assigned)));
        assertEquals("confirmed", backend.getRemittanceState(205));
        assertEquals(Utils.CONFIRMED_REMITTANCE, persistence().getRemittanceRepository().getRemittance(205L).getStatus());
        // Once 205 is confirmed on both sides, the assigned list's total drops from 3 to 2.
        waitFor(() -> "2".equals(text(assigned, R.id.textTotalRemittances)));
    }

    @Test
    public void pickedDateRanges() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Formatted with the same dd/MM/yyyy pattern the screens show.
        String day = android.text.format.DateFormat.format("dd/MM/yyyy", yesterday).toString();

        // One day picked in the calendar covers that whole day.
        RemittanceActivity confirmed = fromDrawer(main, R.id.nav_remittances_confirm, RemittanceActivity.class);
        // The confirmed list starts empty; on this screen the sync button opens a calendar dialog.
        waitFor(() -> "0".equals(text(confirmed, R.id.textTotalRemittances)));
        confirmed.findViewById(R.id.btnSyncRemittance).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        ((CalendarPickerView) calendar.findViewById(R.id.calendar_view)).selectDate(yesterday.getTime());
        calendar.findViewById(R.id.btnOkDlg).performClick();
        waitFor(() -> "1".equals(text(confirmed, R.id.textTotalRemittances)));
        // A single picked day is shown as that day for both ends of the range.
        assertEquals(day + " - " + day, text(confirmed, R.id.textRangeDate));

        // A start picked after the end moves the end to the same day, and the other way round.
        syncFromMenu(main);
        main.findViewById(R.id.btnBalance).performClick();
        BalanceActivity balance = open(main, BalanceActivity.class);
        balance.findViewById(R.id.BalanceLocal).performClick();
        BalanceHistoryActivity history = open(balance, BalanceHistoryActivity.class);
        // Picking yesterday as the end moves the start back to yesterday; picking today as the
        // start then moves the end forward to today.
        history.findViewById(R.id.btnEndDate).performClick();
        pickDate(yesterday);
        assertEquals(day, text(history, R.id.textStartDate));
        assertEquals(day, text(history, R.id.textEndDate));
        Calendar today = Calendar.getInstance();
        history.findViewById(R.id.btnStartDate).performClick();
        pickDate(today);
        String todayText = android.text.format.DateFormat.format("dd/MM/yyyy", today).toString();
        assertEquals(todayText, text(history, R.id.textEndDate));
        // The range from yesterday to today holds two ledger entries.
        assertEquals(2, ((RecyclerView) history.findViewById(R.id.recycleViewBalanceHistory)).getAdapter().getItemCount());
    }

    @Test
    public void refusedOrFailedBankRequestsLeaveTheLedger() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        syncFromMenu(main);
        main.findViewById(R.id.btnBalance).performClick();
        BalanceActivity balance = open(main, BalanceActivity.class);
        // Baseline count of ledger entries; a refused or failed request must leave it unchanged.
        int entries = persistence().getBankRepository().all().size();

        // A transfer above the server balance is refused.
        shadowOf(balance).clickMenuItem(R.id.item_transfer);
        advance(10);
        DialogFragment sheet = (DialogFragment) balance.getSupportFragmentManager().findFragmentByTag("TransferBottomSheet");
        Spinner users = sheet.getDialog().findViewById(R.id.spinnerTransfer);
        users.setSelection(1);
        ((EditText) sheet.getDialog().findViewById(R.id.etBalanceTransfer)).setText("99999");
        sheet.getDialog().findViewById(R.id.btnTransferSend).performClick();
        waitFor(() -> "Error al hacer la transferencia. Revise e intente nuevamente.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(entries, persistence().getBankRepository().all().size());
        // The backend balance of user 7 stays at 5000, so the refused transfer moved nothing.
        assertEquals(5000d, backend.getBalance(7), 0.001);

        // Without the server the sync reports the missing balance and changes nothing.
        backend.stop();
        shadowOf(balance).clickMenuItem(R.id.item_sync);
        waitFor(() -> "Usted no tiene saldo inicial registrado.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("$5,000.00", text(balance, R.id.txtBalance));
        assertEquals(entries, persistence().getBankRepository().all().size());
        try {
            // Starts a new stub server on port 8080 and stores it in the shared backend field, so
            // that field points at a running server again.
            backend = stubs.backend.BackendServer.start(8080);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
