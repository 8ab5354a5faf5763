/*
 * Drives the confirm and incidents sheets of an order detail through the Robolectric UI, checking
 * each validation message in the order the sheet raises it and what the fake backend then
 * receives. Each test starts from the assigned-orders list the base class builds. It opens an
 * order's detail, which also feeds a 10 m location fix, then fills a sheet and presses confirm.
 * Messages are read from field errors, toasts or the alert on screen. Uploads are seen through the
 * backend's recorded confirmations, observations and geo confirmations, and online() is switched
 * off to push work into the pending queue.
 */
package com.zalmerel.distributor;

import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.zalmerel.distributor.persistence.entities.EAnnotationRemittance;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.PendingActivity;
import com.zalmerel.distributor.view.activity.order.OrderDetailActivity;
import com.zalmerel.distributor.view.activity.order.ShippingOrderActivity;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the confirmations rest on: the checks of both confirm sheets in their order, the CI's
 * birth date, how the delivery position is judged, and the pending queue.
 */
public class ConfirmationRulesTest extends ConfirmationTestBase {

    /**
     * Reads the error the TextInputLayout shows under a field as a String, or null when it shows
     * none, so the result can be compared with a literal.
     */
    private static String error(Dialog sheet, int label) {
        CharSequence error = ((TextInputLayout) sheet.findViewById(label)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void bothSheetsCheckTheCiAndItsBirthDate() {
        ShippingOrderActivity list = assignedOrders();
        OrderDetailActivity detail = detail(list, 100233);
        // A blank CI is reported as a field error under the CI label, not as a toast.
        Dialog sheet = confirmSheet(detail, "Rosa", "Martínez", "");
        click(sheet, R.id.btnConfirm);
        assertEquals("El campo no puede estar vacío.", error(sheet, R.id.labelUserCI));
        // Ten digits still get the same field error, so the length has to pass before the birth
        // date is ever looked at.
        type(sheet, R.id.editUserCI, "9007159876");
        click(sheet, R.id.btnConfirm);
        assertEquals("El campo no puede estar vacío.", error(sheet, R.id.labelUserCI));
        // YYMMDD: month 13, day 32 and month 00 are refused; a year above 50 is 19YY, else 20YY.
        for (String ci : new String[]{"90131598765", "90073298765", "05001512345", "AB071598765"}) {
            // The toast is reset for each case, so every assertion sees a toast raised by that
            // case and not one left from the one before.
            ShadowToast.reset();
            type(sheet, R.id.editUserCI, ci);
            click(sheet, R.id.btnConfirm);
            // The CI is passed as the assertion message, so a failure names the case that slipped
            // through.
            assertEquals(ci, "CI, Fecha del nacimiento inválida.", ShadowToast.getTextOfLatestToast());
        }
        type(sheet, R.id.editUserCI, "05022912345");
        click(sheet, R.id.btnConfirm);
        // An alert on screen means the valid CI got past every check and the upload ran.
        waitFor(() -> alertMessage() != null);
        assertEquals("05022912345", backend.getConfirmations().get(0).get("ci").getAsString());

        // The incidents sheet has its own wording and reports every CI problem, blank included, as
        // a toast.
        OrderDetailActivity other = detail(list, 100234);
        other.findViewById(R.id.fbViewConfirmIncidents).performClick();
        Dialog incidents = sheet(other, "ConfirmIncidentsBottomSheet");
        type(incidents, R.id.editDeliveryName, "Rosa");
        type(incidents, R.id.editDeliveryLastName, "Martínez");
        String[][] cases = {{"", "CI no puede estar vacio."},
                {"123", "Formato inválido. Se permiten solo 11 dígitos."},
                {"90133098765", "Fecha de nacimiento inválida."},
                {"AB071598765", "Fecha de nacimiento inválida."}};
        for (String[] c : cases) {
            type(incidents, R.id.editUserCI, c[0]);
            click(incidents, R.id.btnConfirm);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Only the first confirm reached the backend, so none of the refused incidents tries sent
        // anything.
        assertEquals(1, backend.getConfirmations().size());
    }

    @Test
    public void theConfirmSheetChecksAddressProductsAndObservationThenWarnsOfEmptyNames() {
        ShippingOrderActivity list = assignedOrders();
        OrderDetailActivity detail = detail(list, 100233);
        // Names are left blank and the CI is valid, so the empty-names warning is the last check
        // left once the others pass.
        Dialog sheet = confirmSheet(detail, "", "", "90071598765");
        // Ticking the address question makes the corrected-address comment required.
        click(sheet, R.id.chxQuestionAddress);
        click(sheet, R.id.btnConfirm);
        assertEquals("El campo \"Escriba la dirección correcta\" no puede estar vacío.", ShadowToast.getTextOfLatestToast());
        type(sheet, R.id.editDeliveryCommentAddress, "Calle L #104");

        // Ticking the products question first asks for assurance, and the positive answer unticks
        // products-ok, which makes the list of missing products required.
        click(sheet, R.id.chxQuestionProducts);
        assertEquals("Está seguro que no fueron entregados todos los productos?", alertMessage());
        pressDialog(Dialog.BUTTON_POSITIVE);
        assertFalse(((CheckBox) sheet.findViewById(R.id.chxProductsOk)).isChecked());
        click(sheet, R.id.btnConfirm);
        assertEquals("El campo \"Indique los productos no entregados\" no puede estar vacío.", ShadowToast.getTextOfLatestToast());
        click(sheet, R.id.btnAddProducts);
        // Picks the product at row 1 of the multi-choice list; its id is what IncidenceItems
        // carries later.
        check(1);
        click(sheet, R.id.btnConfirm);
        assertEquals("El campo \"Observación\" no puede estar vacío.", ShadowToast.getTextOfLatestToast());
        type(sheet, R.id.editDeliveryComment, "Faltó el azúcar.");

        // Empty names only warn: cancel keeps the sheet, "don't ask again" confirms and is kept.
        click(sheet, R.id.btnConfirm);
        // The warning only comes after every hard check passes, and the name field is flagged at
        // the same time.
        assertEquals("Hay campos que se encuentran vacíos. Deseas confirmar?", alertMessage());
        assertEquals("El campo no puede estar vacío.", error(sheet, R.id.labelDeliveryName));
        // Cancelling the warning sends nothing, and the sheet stays open for another try.
        pressDialog(Dialog.BUTTON_NEGATIVE);
        assertTrue(backend.getConfirmations().isEmpty());
        click(sheet, R.id.btnConfirm);
        pressDialog(Dialog.BUTTON_NEUTRAL);
        waitFor(() -> "La sincronización ha sido un éxito.".equals(alertMessage()));
        // The try cancelled at the warning stored no notes of its own.
        assertEquals(1, backend.getObservations().stream().filter(o -> o.get("Observation").getAsString().equals("Calle L #104")).count());
        // The "don't ask again" choice is kept as a boolean preference, which the last confirm of
        // this test relies on.
        assertTrue(Preferences.getBooleanPreference(detail, "SHOW_CONFIRM_DIALOG", false));

        JsonObject sent = backend.getConfirmations().get(0);
        assertTrue(sent.get("incidence").getAsBoolean());
        assertEquals(14, sent.getAsJsonArray("IncidenceItems").get(0).getAsInt());
        assertEquals("Faltó el azúcar.", sent.get("IncidenceAnnotation").getAsString());
        // The missing product's name and the corrected address each reach the backend as separate
        // observations.
        assertTrue(backend.getObservations().stream().anyMatch(o -> o.get("Observation").getAsString().equals("Azúcar 1kg")));
        assertTrue(backend.getObservations().stream().anyMatch(o -> o.get("Observation").getAsString().equals("Calle L #104")));

        // Once kept, empty names confirm without asking.
        OrderDetailActivity other = detail(list, 100234);
        // The preference is now set, so blank names go straight to upload without an alert.
        click(confirmSheet(other, "", "", "90071598765"), R.id.btnConfirm);
        waitFor(() -> backend.getConfirmations().size() == 2);
    }

    @Test
    public void theConfirmationTellsHowThePositionWasTaken() {
        ShippingOrderActivity list = assignedOrders();
        // The detail is opened without fix(), so no position arrives and the confirmation reports
        // notSync.
        orderRow(list, 100233).performClick();
        OrderDetailActivity noFix = open(list, OrderDetailActivity.class);
        click(confirmSheet(noFix, "Rosa", "Martínez", "90071598765"), R.id.btnConfirm);
        waitFor(() -> backend.getConfirmations().size() == 1);
        assertEquals("notSync", backend.getConfirmations().get(0).get("coordinateObservation").getAsString());

        OrderDetailActivity outOfPlace = detail(list, 100234);
        Dialog sheet = confirmSheet(outOfPlace, "Rosa", "Martínez", "90071598765");
        click(sheet, R.id.chxOutOfPlace);
        click(sheet, R.id.btnConfirm);
        waitFor(() -> backend.getConfirmations().size() == 2);
        JsonObject sent = backend.getConfirmations().get(1);
        assertEquals("outOfPlace", sent.get("coordinateObservation").getAsString());
        // Out of place sends no coordinates, and latitude goes as an empty string.
        assertEquals("", sent.get("latitude").getAsString());

        OrderDetailActivity rough = detail(list, 100235);
        // A fix accurate only to 350 m is what makes the upload report lowAccuracy below.
        org.robolectric.Shadows.shadowOf(locationManager()).simulateLocation(location(23.1, -82.3, 350f));
        advance(10);
        // A try refused while out of place was ticked leaves no trace once it is unticked.
        Dialog roughSheet = confirmSheet(rough, "Rosa", "Martínez", "123");
        click(roughSheet, R.id.chxOutOfPlace);
        click(roughSheet, R.id.btnConfirm);
        click(roughSheet, R.id.chxOutOfPlace);
        type(roughSheet, R.id.editUserCI, "90071598765");
        click(roughSheet, R.id.btnConfirm);
        waitFor(() -> backend.getConfirmations().size() == 3);
        sent = backend.getConfirmations().get(2);
        assertEquals("lowAccuracy", sent.get("coordinateObservation").getAsString());
        assertEquals("23.1", sent.get("latitude").getAsString());
    }

    @Test
    public void aGeoConfirmationLeftOfflineIsUploadedWithTheOrdersConfirmation() {
        ShippingOrderActivity list = assignedOrders();
        fix(23.143, -82.382);
        online(false);
        // A long press selects the row, so the options menu and its sheet act on that order.
        orderRow(list, 100233).performLongClick();
        org.robolectric.Shadows.shadowOf(list).clickMenuItem(R.id.item_options);
        click(sheet(list, "MenuBottomSheet"), R.id.btnOptionGPS);
        waitFor(() -> "La ubicación de entrega ha sido guardada offline, quedando pendiente a sincronizar.".equals(alertMessage()));
        online(true);
        // The saved geo annotation is flagged true while it waits to be uploaded.
        assertTrue(annotations(100233).get(0).getSync());

        OrderDetailActivity detail = detail(list, 100233);
        click(confirmSheet(detail, "Rosa", "Martínez", "90071598765"), R.id.btnConfirm);
        waitFor(() -> "La sincronización ha sido un éxito.".equals(alertMessage()));
        assertEquals("23.143", backend.getGeoConfirmations().get(0).get("latitude").getAsString());
        // The flag is cleared once the order's confirmation has carried the geo confirmation up.
        assertFalse(annotations(100233).get(0).getSync());
    }

    @Test
    public void thePendingQueueUploadsInTurnAndStopsAtTheFirstFailure() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        // With nothing queued, syncing only toasts and opens no alert.
        PendingActivity empty = pending(main, PendingActivity.class);
        empty.findViewById(R.id.btnSyncPending).performClick();
        assertEquals("No hay órdenes pendientes por subir.", ShadowToast.getTextOfLatestToast());
        assertNull(alertMessage());

        ShippingOrderActivity list = assignedOrders(main);
        confirmOffline(list, 100233);
        confirmOffline(list, 100234);
        // Both confirmations are queued, and the device is offline when the queue is pushed.
        online(false);
        PendingActivity pending = pending(main, PendingActivity.class);
        assertEquals(2, rows(pending.findViewById(R.id.recyclePending)).size());
        pending.findViewById(R.id.btnSyncPending).performClick();
        waitFor(() -> "No se puedo subir confirmación orden.".equals(alertMessage()));
        // A failed upload keeps both rows in the queue.
        assertEquals(2, rows(pending.findViewById(R.id.recyclePending)).size());

        online(true);
        // The failure alert is dismissed before retrying, so the next alert seen is the new
        // result.
        pressDialog(Dialog.BUTTON_POSITIVE);
        pending.findViewById(R.id.btnSyncPending).performClick();
        waitFor(() -> "La sincronización ha sido un éxito.".equals(alertMessage()));
        // Uploads follow queue order, so the order confirmed first is sent first.
        assertEquals(100233L, backend.getConfirmations().get(0).get("IdTransaction").getAsLong());
        assertEquals(100234L, backend.getConfirmations().get(1).get("IdTransaction").getAsLong());
        assertEquals(0, rows(pending.findViewById(R.id.recyclePending)).size());
    }

    @Test
    public void aRemovedPendingRemittanceAnnotationLeavesTheQueue() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        // The pending remittance note is written straight into the repository, so the queue shows
        // it without any remittance screen.
        EAnnotationRemittance note = new EAnnotationRemittance("r1", 205L, Utils.OBSERVATION_ANNOTATION, "Llamar antes", new Date(), true, app().getSession().getId());
        persistence().getAnnotationRemittanceRepository().create(note);
        PendingActivity pending = pending(main, PendingActivity.class);
        rows(pending.findViewById(R.id.recyclePending)).get(0).performLongClick();
        // The long press asks before removing, and the positive answer deletes the row from the
        // repository and from the list.
        pressDialog(Dialog.BUTTON_POSITIVE);
        assertNull(persistence().getAnnotationRemittanceRepository().byPrimaryKey("r1"));
        assertEquals(0, rows(pending.findViewById(R.id.recyclePending)).size());
    }
}
