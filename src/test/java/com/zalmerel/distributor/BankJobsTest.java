/*
 * Drives the bank-balance screens end to end. The test user logs in, enters an initial balance of
 * 5000 and syncs, and each test then checks the figures the screens show against the backend's
 * recorded balances and operations and against the device's local bank ledger. The helpers must
 * run in a fixed order: openBalance answers the initial-balance prompt that appears after
 * openMain, and sheet and fill act on the activity that openBalance returns. Transfers, expense
 * reports and credit reports all go through one bottom sheet found by the same fragment tag, so
 * fill serves all three.
 */
package com.zalmerel.distributor;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.bank.BalanceActivity;
import com.zalmerel.distributor.view.activity.bank.BalanceHistoryActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceDetailActivity;
import com.zalmerel.distributor.view.common.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BankJobsTest extends AppTestBase {

    /**
     * Reads the local ledger for the logged-in email. Tests index it by position: after
     * openBalance it already holds three entries, so index 3 is the first entry a test's own
     * action adds.
     */
    private List<EBank> ledger() {
        return persistence().getBankRepository().getAllBankOperation("ana@example.com");
    }

    /** Types the initial balance the main screen asks a remittance user for and accepts it. */
    private void enterInitialBalance(String amount) {
        // Robolectric returns the newest dialog here, so this must run while the initial-balance
        // prompt is still the latest dialog shown, before anything else opens one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(amount);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
    }

    /** Logs in as ana, enters the initial balance, syncs and opens the balance screen. */
    private BalanceActivity openBalance(MainActivity main) {
        // The balance is entered first, then a sync from the main menu pulls the server data. Only
        // then is the balance screen opened, so it shows the synced figures.
        enterInitialBalance("5000");
        syncFromMenu(main);
        main.findViewById(R.id.btnBalance).performClick();
        return open(main, BalanceActivity.class);
    }

    /**
     * Time is advanced so the fragment transaction commits before the sheet is looked up by its
     * tag. The assertion fails at once if the menu item opened nothing.
     */
    private DialogFragment sheet(BalanceActivity balance, int menuItem) {
        shadowOf(balance).clickMenuItem(menuItem);
        advance(10);
        DialogFragment sheet = (DialogFragment) balance.getSupportFragmentManager().findFragmentByTag("TransferBottomSheet");
        assertNotNull(sheet);
        return sheet;
    }

    /**
     * Sets the amount and the reason, presses send and advances time so the resulting toast or
     * request has run before the caller asserts. Empty or "." amounts pass through unchanged so
     * the sheet's own checks can reject them.
     */
    private static void fill(DialogFragment sheet, String amount, String reason) {
        ((EditText) sheet.getDialog().findViewById(R.id.etBalanceTransfer)).setText(amount);
        ((EditText) sheet.getDialog().findViewById(R.id.etMessage)).setText(reason);
        sheet.getDialog().findViewById(R.id.btnTransferSend).performClick();
        advance(10);
    }

    @Test
    public void b1ShowsServerAndLocalBalances() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        // A remittance that another account of this device holds is not hers to deliver.
        ERemittance others = new ERemittance();
        others.setRemittanceID(207L);
        others.setStatus(Utils.ASSIGNED_REMITTANCE);
        // The distributor id works out to 13. The 420 asserted below as still to deliver shows
        // that this remittance's 200 is left out.
        others.setDistributorId(9L + 4);
        others.setAmount(200d);
        persistence().getRemittanceRepository().create(others);
        BalanceActivity balance = openBalance(main);

        // Worked numbers: the 5000 initial balance minus the 420 to deliver gives 4580 remaining.
        // The local figures match the server's, so the difference reads 0.00 once the currency
        // sign is stripped.
        assertEquals("$5,000.00", text(balance, R.id.txtBalance));
        assertEquals("$4,580.00", text(balance, R.id.txtRemainingBalance));
        assertEquals("$420.00", text(balance, R.id.txtToDeliver));
        assertEquals("$5,000.00", text(balance, R.id.txtBalanceLocal));
        assertEquals("$420.00", text(balance, R.id.txtToDeliverLocal));
        assertEquals("$4,580.00", text(balance, R.id.txtRemainingBalanceLocal));
        assertEquals("0.00", text(balance, R.id.txtBalanceDif).replace("$", ""));

        // Each panel opens the history screen with its own action extra, 0 for the server figures
        // and 1 for the local ones. The server one also passes a ready-made label holding the
        // remaining balance.
        balance.findViewById(R.id.BalanceZalmerel).performClick();
        Intent server = nextStarted(balance);
        assertEquals(0, server.getIntExtra("action", -1));
        assertEquals("Balance ZALMEREL: $4,580.00", server.getStringExtra("balance"));
        balance.findViewById(R.id.BalanceLocal).performClick();
        assertEquals(1, nextStarted(balance).getIntExtra("action", -1));
    }

    @Test
    public void b2RefreshesTheBalanceFromTheServer() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        BalanceActivity balance = openBalance(main);
        // Emptying the stored remittance users lets the last wait show that the refresh loads them
        // again, three in all.
        persistence().getRemittanceUserRepository().deleteAll();
        // A delivery confirmed elsewhere changes the server's figures, not the ones shown.
        main.findViewById(R.id.btnRemesas).performClick();
        RemittanceActivity assigned = open(main, RemittanceActivity.class);
        // The list must finish loading both remittances before row 204 can be found and tapped.
        waitFor(() -> "2".equals(text(assigned, R.id.textTotalRemittances)));
        remittanceRow(assigned, 204).performClick();
        RemittanceDetailActivity detail = open(assigned, RemittanceDetailActivity.class);
        detail.findViewById(R.id.fbConfirm).performClick();
        waitFor(() -> snackbar(detail) != null);
        // The balance screen, still open behind, keeps its old figure until it is refreshed from
        // its own menu.
        assertEquals("$5,000.00", text(balance, R.id.txtBalance));

        shadowOf(balance).clickMenuItem(R.id.item_sync);
        // Worked numbers: to deliver falls from 420 to 300, so the confirmed remittance was 120.
        // The server balance falls by the same 120 to 4880, so the remaining 4880 - 300 = 4580 is
        // unchanged.
        waitFor(() -> "$4,880.00".equals(text(balance, R.id.txtBalance)));
        assertEquals("$300.00", text(balance, R.id.txtToDeliver));
        assertEquals("$4,580.00", text(balance, R.id.txtRemainingBalance));
        assertEquals("$300.00", text(balance, R.id.txtToDeliverLocal));
        waitFor(() -> persistence().getRemittanceUserRepository().all().size() == 3);
    }

    @Test
    public void b3TransfersToARemittanceUserAfterTheSheetsChecks() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        BalanceActivity balance = openBalance(main);
        DialogFragment sheet = sheet(balance, R.id.item_transfer);
        Spinner users = sheet.getDialog().findViewById(R.id.spinnerTransfer);

        // The sheet checks in order. An empty amount is reported before a missing destination, and
        // the destination is picked only after that toast so the next checks reach the amount
        // itself. Zero gets its own message, while a lone "." is reported as empty, like "".
        fill(sheet, "", "Pago");
        assertEquals(balance.getString(R.string.transfer_empty), ShadowToast.getTextOfLatestToast());
        fill(sheet, "50", "Pago");
        assertEquals(balance.getString(R.string.destination_empty), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < users.getCount(); i++)
            if ("Beto Ruiz".equals(users.getItemAtPosition(i)))
                users.setSelection(i);
        fill(sheet, "0", "Pago");
        assertEquals(balance.getString(R.string.transfer_equal_cero), ShadowToast.getTextOfLatestToast());
        fill(sheet, ".", "Pago");
        assertEquals(balance.getString(R.string.transfer_empty), ShadowToast.getTextOfLatestToast());

        // The count is taken first so the test can pick out exactly the operation this transfer
        // sends, whatever earlier syncs left in the list.
        int operations = backend.getBankOperations().size();
        fill(sheet, "50", "Pago");
        waitFor(() -> "La transferencia fue ejecutada satisfactoriamente.".equals(snackbar(balance)));
        // Worked numbers: the sender's server balance goes 5000 - 50 = 4950, the recipient's rises
        // to 2050, and the sent operation carries -50. Locally the remaining 4580 drops to 4530,
        // and the entry stores the recipient's name in its email field.
        assertEquals(4950d, backend.getBalance(7), 0.001);
        assertEquals(2050d, backend.getBalance(8), 0.001);
        JsonObject sent = backend.getBankOperations().get(operations);
        assertEquals(-50d, sent.get("fldPaymentAmount").getAsDouble(), 0.001);
        assertEquals("Pago", sent.get("fldPaymentReview").getAsString());
        EBank local = ledger().get(3);
        assertEquals(-50d, local.getAmount(), 0.001);
        assertEquals(4530d, local.getEndAmount(), 0.001);
        assertEquals("Beto Ruiz", local.getEmail());
        assertEquals("$4,530.00", text(balance, R.id.txtRemainingBalanceLocal));
    }

    @Test
    public void b4SendsAnExpenseReportAfterTheSheetsChecks() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        BalanceActivity balance = openBalance(main);
        DialogFragment sheet = sheet(balance, R.id.nav_expense_report);

        // Unlike the transfer sheet, the expense report also checks the reason, and "0" and "."
        // get the same invalid-amount message.
        fill(sheet, "", "Combustible");
        assertEquals("Monto esta vacio", ShadowToast.getTextOfLatestToast());
        fill(sheet, "30", "");
        assertEquals("El motivo esta vacio", ShadowToast.getTextOfLatestToast());
        fill(sheet, "0", "Combustible");
        assertEquals("Monto inválido", ShadowToast.getTextOfLatestToast());
        fill(sheet, ".", "Combustible");
        assertEquals("Monto inválido", ShadowToast.getTextOfLatestToast());

        fill(sheet, "30", "Combustible");
        waitFor(() -> "El reporte de gasto se ha enviado.".equals(snackbar(balance)));
        // Worked numbers: the server balance falls 5000 - 30 = 4970. The local entry, operation
        // type 3, takes the remaining 4580 down to 4550 and keeps the reason as its message.
        assertEquals(4970d, backend.getBalance(7), 0.001);
        EBank local = ledger().get(3);
        assertEquals(3, (int) local.getOperationType());
        assertEquals(-30d, local.getAmount(), 0.001);
        assertEquals(4550d, local.getEndAmount(), 0.001);
        assertEquals("Combustible", local.getMessage());
        assertEquals("$4,550.00", text(balance, R.id.txtRemainingBalanceLocal));
    }

    @Test
    public void b5RecordsALocalCreditReportOnly() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        BalanceActivity balance = openBalance(main);
        int operations = backend.getBankOperations().size();

        DialogFragment sheet = sheet(balance, R.id.nav_add_report);
        fill(sheet, "25", "Cobro");
        waitFor(() -> "Balance ha sido actualizado.".equals(snackbar(balance)));

        // Worked numbers: a credit report is operation type 1 and adds to the remaining balance,
        // 4580 + 25 = 4605. The backend gets no new operation and keeps 5000.
        EBank local = ledger().get(3);
        assertEquals(1, (int) local.getOperationType());
        assertEquals(4580d, local.getStartAmount(), 0.001);
        assertEquals(4605d, local.getEndAmount(), 0.001);
        assertEquals("$4,605.00", text(balance, R.id.txtRemainingBalanceLocal));
        assertEquals(operations, backend.getBankOperations().size());
        assertEquals(5000d, backend.getBalance(7), 0.001);
    }

    @Test
    public void b6AsksForTheInitialBalanceUntilOneIsEntered() {
        org.robolectric.android.controller.ActivityController<MainActivity> main = openMain("ana@example.com", "ana2024");
        // This entry is on file before the prompt is answered. The last assertions show that
        // accepting a balance leaves a single entry, the initial balance, starting from 0 rather
        // than from this 10.
        EBank old = new EBank();
        old.setUser("ana@example.com");
        old.setEndAmount(10d);
        persistence().getBankRepository().create(old);

        // An empty amount and a lone "." are both rejected: the session status stays 0 and the
        // ledger keeps its one entry. The main screen is paused and resumed before each retry.
        enterInitialBalance("");
        assertEquals(0, (int) app().getSession().getStatuSaldoInicial());
        assertEquals(1, ledger().size());
        main.pause().resume();
        enterInitialBalance(".");
        assertEquals(0, (int) app().getSession().getStatuSaldoInicial());
        assertEquals(1, ledger().size());

        main.pause().resume();
        enterInitialBalance("5000");
        assertEquals(1, (int) app().getSession().getStatuSaldoInicial());
        List<EBank> ledger = ledger();
        assertEquals(1, ledger.size());
        assertEquals("Saldo inicial", ledger.get(0).getMessage());
        assertEquals(0d, ledger.get(0).getStartAmount(), 0.001);
        assertEquals(5000d, ledger.get(0).getEndAmount(), 0.001);
    }

    /** Picks a day of a balance history with one of its date buttons, so many days back. */
    private static void pickDaysBack(BalanceHistoryActivity history, int button, int days) {
        history.findViewById(button).performClick();
        Calendar day = Calendar.getInstance();
        // The day is counted back from the current device time, so a whole number of days back
        // moves the chosen date across calendar days.
        day.add(Calendar.DAY_OF_MONTH, -days);
        pickDate(day);
    }

    @Test
    public void b7BrowsesServerAndLocalHistoryOfARange() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        BalanceActivity balance = openBalance(main);

        balance.findViewById(R.id.BalanceZalmerel).performClick();
        BalanceHistoryActivity server = open(balance, BalanceHistoryActivity.class);
        // In the range it opens with, the server history shows its empty view. Moving the start
        // date three days back lists two operations, and loading them also stores one service
        // order for P-0002 locally.
        waitFor(() -> server.findViewById(R.id.textEmptyBankOperation).getVisibility() == android.view.View.VISIBLE);
        assertEquals("Balance ZALMEREL: $4,580.00", text(server, R.id.textBalanceValue));
        pickDaysBack(server, R.id.btnStartDate, 3);
        RecyclerView operations = server.findViewById(R.id.recycleViewBalanceHistory);
        waitFor(() -> operations.getAdapter() != null && operations.getAdapter().getItemCount() == 2);
        assertEquals(1, persistence().getServiceOrderRepository().getServicesOrders("P-0002").size());

        balance.findViewById(R.id.BalanceLocal).performClick();
        BalanceHistoryActivity local = open(balance, BalanceHistoryActivity.class);
        // The local history lists three entries. Moving the end date one day back empties it, as
        // all of them were written during the test.
        assertTrue(text(local, R.id.textBalanceValue).startsWith("Balance Local: $"));
        RecyclerView rows = local.findViewById(R.id.recycleViewBalanceHistory);
        assertEquals(3, rows.getAdapter().getItemCount());
        pickDaysBack(local, R.id.btnEndDate, 1);
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void b8ExportsTheListedServerOperationsAsPdf() throws Exception {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        BalanceActivity balance = openBalance(main);
        balance.findViewById(R.id.BalanceZalmerel).performClick();
        BalanceHistoryActivity server = open(balance, BalanceHistoryActivity.class);
        waitFor(() -> server.findViewById(R.id.textEmptyBankOperation).getVisibility() == android.view.View.VISIBLE);

        shadowOf(server).clickMenuItem(R.id.item_pdf);
        // Export is refused with a snackbar while the list is empty, so the range is widened
        // before the second try.
        assertEquals("No hay operaciones para exportar.", snackbar(server));

        pickDaysBack(server, R.id.btnStartDate, 3);
        RecyclerView operations = server.findViewById(R.id.recycleViewBalanceHistory);
        waitFor(() -> operations.getAdapter() != null && operations.getAdapter().getItemCount() == 2);
        shadowOf(server).clickMenuItem(R.id.item_pdf);
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && message(dialog) != null && message(dialog).contains(".pdf");
        });
        String message = message(ShadowDialog.getLatestDialog());
        // Everything from the message's first '/' onward is taken as the file's absolute path, so
        // no slash may come before the path in that message.
        File pdf = new File(message.substring(message.indexOf('/')));
        assertTrue(pdf.exists());

        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        String content = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        // The extracted text is passed as the failure message, so a mismatch shows the whole first
        // page; the checks look for the title, the 5,090.00 and -90.00 amounts, a remittance and
        // the id 206.
        assertTrue(content, content.contains("Listado de operaciones"));
        assertTrue(content, content.contains("$5,090.00"));
        assertTrue(content, content.contains("Remesa"));
        assertTrue(content, content.contains("$-90.00"));
        assertTrue(content, content.contains("206"));
    }
}
