/*
 * Runs the order-confirmation jobs through the order detail, the map, the order list menu and the
 * pending list, and checks both what reaches the backend and what is stored locally. Most tests
 * start from assignedOrders, open an order's detail and work through a bottom sheet found by its
 * tag; choose and check pick items from the lists that buttons open. Online steps upload at once.
 * Offline ones, made with online(false) or confirmOffline, queue items that the pending screen
 * later uploads singly or all together, or discards.
 */
package com.zalmerel.distributor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.PendingActivity;
import com.zalmerel.distributor.view.activity.ScannerBarActivity;
import com.zalmerel.distributor.view.activity.ViewAnnotation;
import com.zalmerel.distributor.view.activity.map.ActivityMap;
import com.zalmerel.distributor.view.activity.order.OrderDetailActivity;
import com.zalmerel.distributor.view.activity.order.ShippingOrderActivity;
import com.zalmerel.distributor.view.common.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The confirmation jobs (C1-C6, C8-C11) as ana runs them against the stand-in backend; her assigned
 * orders are 100233 (dispatch 555, Arroz and Azúcar) and 100234-100236 (dispatch 556).
 */
public class ConfirmationJobsTest extends ConfirmationTestBase {

    /** Adds an observation to the order from its detail's annotation button. */
    private static void addObservation(OrderDetailActivity detail, String text) {
        // Choice 1 of the annotation menu is the written observation and choice 0 the photo, as c4
        // and c5 also use. The helper leaves the result alert open, so callers must wait for it
        // and dismiss it themselves.
        detail.findViewById(R.id.fbAddAnnotation).performClick();
        choose(1);
        Dialog sheet = sheet(detail, "AddCommentBottomSheet");
        type(sheet, R.id.etComment, text);
        click(sheet, R.id.btnAddComment);
    }

    @Test
    public void c1ConfirmsADeliveryWithAPhotoFromTheOrderDetail() throws Exception {
        OrderDetailActivity detail = detail(assignedOrders(), 100233);
        // confirmSheet fills the first name, last name and identity number. takePhoto attaches a
        // file whose size is later compared with the uploaded bytes.
        Dialog sheet = confirmSheet(detail, "Rosa", "Martínez", "90071598765");
        File photo = takePhoto(detail, sheet);
        type(sheet, R.id.editDeliveryComment, "Entregado al portero.");
        click(sheet, R.id.btnConfirm);
        // A single confirm sends three things: the confirmation with the recipient data, the
        // delivery comment as a separate observation, and the photo as an upload tagged with the
        // transaction id.
        waitFor(() -> "La sincronización ha sido un éxito.".equals(alertMessage()));

        JsonObject sent = backend.getConfirmations().get(0);
        assertEquals(100233L, sent.get("IdTransaction").getAsLong());
        assertEquals("Rosa", sent.get("name").getAsString());
        assertEquals("90071598765", sent.get("ci").getAsString());
        assertEquals("Should be Ok", sent.get("coordinateObservation").getAsString());
        assertEquals("Entregado al portero.", backend.getObservations().get(0).get("Observation").getAsString());
        BackendServer.Upload upload = backend.getPhotos().get(0);
        assertEquals("100233", upload.fields.get("transactionId"));
        assertTrue(upload.content.length > 0 && upload.content.length == photo.length());
        // The order's state becomes CONFIRM_ORDER and its status label reads "Confirmada", yet
        // every annotation written for it keeps sync false after the successful upload.
        assertEquals(Utils.CONFIRM_ORDER, order(100233).getState());
        assertEquals("Confirmada", ((TextView) detail.findViewById(R.id.txtStatus)).getText().toString());
        for (EAnnotationOrder annotation : annotations(100233))
            assertFalse(annotation.getSync());
    }

    @Test
    public void c1ConfirmsADeliveryFromTheMap() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        assignedOrders(main);
        ActivityMap map = openMap(main);
        GoogleMap google = googleMap(map);
        Marker marker = google.getMarkers().get(0);
        assertEquals("100233", marker.getTitle());
        google.getOnMarkerClickListener().onMarkerClick(marker);
        // The first marker is order 100233. After it is tapped, the device location is set to the
        // marker's own position, so the confirmation is made from the delivery point.
        fix(marker.getPosition().latitude, marker.getPosition().longitude);

        map.findViewById(R.id.btnConfirmOrder).performClick();
        Dialog sheet = sheet(map, "ConfirmBottomSheet");
        typeRecipient(sheet, "Rosa", "Martínez", "90071598765");
        click(sheet, R.id.btnConfirm);
        // No alert text is awaited on this path, so the wait is on both the backend receiving one
        // confirmation and the stored order reaching CONFIRM_ORDER.
        waitFor(() -> backend.getConfirmations().size() == 1 && order(100233).getState().equals(Utils.CONFIRM_ORDER));

        JsonObject sent = backend.getConfirmations().get(0);
        assertEquals(100233L, sent.get("IdTransaction").getAsLong());
        assertEquals("Rosa", sent.get("name").getAsString());
        assertEquals("90071598765", sent.get("ci").getAsString());
    }

    @Test
    public void c2ConfirmsWithProductIncidents() {
        OrderDetailActivity detail = detail(assignedOrders(), 100233);
        detail.findViewById(R.id.fbViewConfirmIncidents).performClick();
        Dialog sheet = sheet(detail, "ConfirmIncidentsBottomSheet");
        // Products are added in the order 1 then 0, each with incident options 0 and 2 checked.
        // That order carries through to the two rows, the item list [14,11] and the annotation,
        // which names Azúcar first and lists the first and third incidents.
        for (int product : new int[]{1, 0}) {
            click(sheet, R.id.spinnerProduct);
            choose(product);
            click(sheet, R.id.spinnerIncidents);
            check(0, 2);
            click(sheet, R.id.btnAddIncidents);
        }
        RecyclerView rows = sheet.findViewById(R.id.recyclerViewProductsVSIncidents);
        assertEquals(2, rows.getAdapter().getItemCount());
        typeRecipient(sheet, "Rosa", "Martínez", "90071598765");
        click(sheet, R.id.btnConfirm);
        waitFor(() -> "Las orden ha sido confirmada.".equals(alertMessage()));

        JsonObject sent = backend.getConfirmations().get(0);
        assertEquals(100233L, sent.get("IdTransaction").getAsLong());
        assertTrue(sent.get("incidence").getAsBoolean());
        assertEquals("90071598765", sent.get("ci").getAsString());
        assertEquals("[14,11]", sent.get("IncidenceItems").toString());
        assertEquals("Azúcar 1kg: Incidencia #1, Incidencia #3\nArroz 1kg: Incidencia #1, Incidencia #3",
                sent.get("IncidenceAnnotation").getAsString());
        // The stored order is flagged as having incidents, matching the incidence flag that was
        // sent.
        assertTrue(order(100233).getIncidence());
    }

    /**
     * Closing the beep's asset descriptor moves its private fd field, which this JVM's module rules
     * refuse Robolectric without --add-opens java.base/java.io; the descriptor is left open.
     */
    @Implements(AssetFileDescriptor.class)
    public static class OpenAssetDescriptor {
        @Implementation
        protected void close() {
        }
    }

    @Test
    @Config(shadows = OpenAssetDescriptor.class)
    public void c3ScansTheIdCodeIntoTheConfirmForm() {
        OrderDetailActivity detail = detail(assignedOrders(), 100233);
        // The recipient fields start empty, so the values asserted at the end can only come from
        // the scan.
        Dialog sheet = confirmSheet(detail, "", "", "");
        click(sheet, R.id.btnScannerQR);
        // The scan button starts the scanner for a result, but Robolectric does not run it. The
        // test builds the scanner from that same intent, feeds it a decoded code and hands its
        // result back with receiveResult.
        ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ScannerBarActivity.class.getName(), scan.intent.getComponent().getClassName());

        ScannerBarActivity scanner = Robolectric.buildActivity(ScannerBarActivity.class, scan.intent).setup().get();
        // The N, A and CI lines land in the first name, last name and identity fields. The X line
        // appears in none of them.
        scanner.handleResult(new Result("N:Rosa\nA:Martínez\nCI:90071598765\nX:otro", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(detail).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());

        assertEquals("Rosa", ((EditText) sheet.findViewById(R.id.editDeliveryName)).getText().toString());
        assertEquals("Martínez", ((EditText) sheet.findViewById(R.id.editDeliveryLastName)).getText().toString());
        assertEquals("90071598765", ((EditText) sheet.findViewById(R.id.editUserCI)).getText().toString());
    }

    @Test
    public void c4AttachesAPhotoConfirmation() throws Exception {
        OrderDetailActivity detail = detail(assignedOrders(), 100234);
        detail.findViewById(R.id.fbAddAnnotation).performClick();
        choose(0);
        Dialog sheet = sheet(detail, "AnnotationPhotoBottomSheet");
        click(sheet, R.id.btnAnnotationPhoto);
        // Sending without a picture only shows a toast. The second press, after takePhoto, uploads
        // the whole file under the transaction id and stores an image annotation whose body is the
        // file's absolute path.
        assertEquals("Agregue una foto.", ShadowToast.getTextOfLatestToast());

        File photo = takePhoto(detail, sheet);
        click(sheet, R.id.btnAnnotationPhoto);
        waitFor(() -> "La fotografía ha sido guardada satisfactoriamente.".equals(alertMessage()));
        BackendServer.Upload upload = backend.getPhotos().get(0);
        assertEquals("100234", upload.fields.get("transactionId"));
        assertEquals(photo.length(), upload.content.length);
        EAnnotationOrder annotation = annotations(100234).get(0);
        assertEquals(Utils.IMAGE_ANNOTATION, annotation.getType());
        assertEquals(photo.getAbsolutePath(), annotation.getBody());
        assertFalse(annotation.getSync());
    }

    @Test
    public void c5AddsAnObservation() {
        OrderDetailActivity detail = detail(assignedOrders(), 100234);
        detail.findViewById(R.id.fbAddAnnotation).performClick();
        choose(1);
        Dialog sheet = sheet(detail, "AddCommentBottomSheet");
        click(sheet, R.id.btnAddComment);
        // An empty comment is refused with a toast before anything is sent.
        assertEquals(detail.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());

        type(sheet, R.id.etComment, "El cliente pide llamar antes.");
        click(sheet, R.id.btnAddComment);
        waitFor(() -> "La observación ha sido guardada satisfactoriamente.".equals(alertMessage()));
        JsonObject sent = backend.getObservations().get(0);
        assertEquals(100234L, sent.get("IdTransaction").getAsLong());
        assertEquals("El cliente pide llamar antes.", sent.get("Observation").getAsString());
        EAnnotationOrder annotation = annotations(100234).get(0);
        assertEquals(Utils.OBSERVATION_ANNOTATION, annotation.getType());
        assertFalse(annotation.getSync());
    }

    @Test
    public void c6GeoConfirmsFromTheOrderMenu() {
        ShippingOrderActivity list = assignedOrders();
        // The location is fixed before the order is long-pressed, and the menu's GPS option sends
        // it. The coordinates arrive as the strings "23.139" and "-82.37", and an unsynced GPS
        // annotation is stored.
        fix(23.139, -82.37);
        orderRow(list, 100234).performLongClick();
        shadowOf(list).clickMenuItem(R.id.item_options);
        click(sheet(list, "MenuBottomSheet"), R.id.btnOptionGPS);
        waitFor(() -> "La ubicación de entrega ha sido enviada.".equals(alertMessage()));

        JsonObject sent = backend.getGeoConfirmations().get(0);
        assertEquals(100234L, sent.get("idTransaction").getAsLong());
        assertEquals("23.139", sent.get("latitude").getAsString());
        assertEquals("-82.37", sent.get("longitude").getAsString());
        EAnnotationOrder annotation = annotations(100234).get(0);
        assertEquals(Utils.GPS_ANNOTATION, annotation.getType());
        assertFalse(annotation.getSync());
    }

    @Test
    public void c8ViewsAndDeletesTheObservationsOfAnOrder() {
        ShippingOrderActivity list = assignedOrders();
        OrderDetailActivity detail = detail(list, 100234);
        detail.findViewById(R.id.fbViewAnnotation).performClick();
        advance(100);
        // With no annotations, the view button shows a snackbar instead of opening a list.
        assertEquals("La orden no tiene anotaciones.", snackbarText(detail));

        for (String text : Arrays.asList("Portón verde.", "Llamar antes.")) {
            addObservation(detail, text);
            waitFor(() -> alertMessage() != null);
            // Each save raises an alert; dismissing it lets the next wait pick up the alert from
            // the following save.
            latestAlert().dismiss();
        }
        detail.findViewById(R.id.fbViewAnnotation).performClick();
        // Choice 0 of the view menu opens the annotation list as a separate screen.
        choose(0);
        ViewAnnotation view = open(detail, ViewAnnotation.class);
        advance(100);
        List<View> rows = rows(view.findViewById(R.id.recycleViewAnnotation));
        assertEquals(2, rows.size());
        // A long press plus accepting the prompt removes the row from both the list and storage,
        // leaving one of the two.
        rows.get(0).performLongClick();
        pressDialog(Dialog.BUTTON_POSITIVE);
        assertEquals(1, rows(view.findViewById(R.id.recycleViewAnnotation)).size());
        assertEquals(1, annotations(100234).size());
    }

    @Test
    public void c8ADeletesTheAudioOfAnOrderItLists() {
        assignedOrders();
        // The audio annotation is written straight to storage, already marked synced, and the list
        // opens from an intent naming this order rather than from the detail. It is deleted
        // through the row's contextual popup and confirmation prompt, which leaves no annotation.
        persistence().getAnnotationOrderRepository().create(new EAnnotationOrder("a1", 100234L, Utils.AUDIO_ANNOTATION,
                "{\"id\":\"a1\",\"path\":\"nota.wav\",\"description\":\"Portón\"}", new Date(), true, app().getSession().getId()));
        ViewAnnotation view = Robolectric.buildActivity(ViewAnnotation.class, new Intent(app(), ViewAnnotation.class)
                .putExtra("orderId", 100234L).putExtra("type", 1).putExtra("option", 1)).setup().get();
        advance(100);
        rows(view.findViewById(R.id.recycleViewAnnotation)).get(0).findViewById(R.id.btnMenuContextual).performClick();
        pickPopupItem(R.id.item_delete);
        pressDialog(Dialog.BUTTON_POSITIVE);
        assertTrue(annotations(100234).isEmpty());
    }

    @Test
    public void c9UploadsEverythingPending() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        ShippingOrderActivity list = assignedOrders(main);
        // A confirmation queued by confirmOffline and an observation saved while offline make up
        // the two pending rows. The connection is back on before the pending screen opens.
        confirmOffline(list, 100233);
        OrderDetailActivity detail = detail(list, 100234);
        online(false);
        addObservation(detail, "Portón verde.");
        waitFor(() -> "La observación ha sido guardada offline, quedando pendiente a sincronizar.".equals(alertMessage()));
        online(true);

        PendingActivity pending = pending(main, PendingActivity.class);
        assertEquals(2, rows(pending.findViewById(R.id.recyclePending)).size());
        // Syncing everything uploads both items, empties the list and leaves the stored order's
        // sync flag false.
        pending.findViewById(R.id.btnSyncPending).performClick();
        waitFor(() -> "La sincronización ha sido un éxito.".equals(alertMessage()));
        assertEquals(100233L, backend.getConfirmations().get(0).get("IdTransaction").getAsLong());
        assertEquals("Portón verde.", backend.getObservations().get(0).get("Observation").getAsString());
        assertEquals(0, rows(pending.findViewById(R.id.recyclePending)).size());
        assertFalse(order(100233).getSync());
    }

    @Test
    public void c10UploadsOnePendingItem() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        ShippingOrderActivity list = assignedOrders(main);
        confirmOffline(list, 100233);
        confirmOffline(list, 100235);

        PendingActivity pending = pending(main, PendingActivity.class);
        List<View> rows = rows(pending.findViewById(R.id.recyclePending));
        assertEquals(2, rows.size());
        // The second row's own sync button uploads just that item: one confirmation reaches the
        // backend and one row remains.
        rows.get(1).findViewById(R.id.btnSyncPendingItem).performClick();
        waitFor(() -> "La orden fue sincronizada.".equals(alertMessage()));
        assertEquals(1, backend.getConfirmations().size());
        assertEquals(1, rows(pending.findViewById(R.id.recyclePending)).size());
    }

    @Test
    public void c11DiscardsOnePendingItem() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        confirmOffline(assignedOrders(main), 100233);

        PendingActivity pending = pending(main, PendingActivity.class);
        // Discarding asks first. Accepting removes the row and returns the order to
        // ASSIGNED_ORDER, still unsynced, and nothing reaches the backend.
        rows(pending.findViewById(R.id.recyclePending)).get(0).performLongClick();
        assertEquals("Deseas remover este elemento pendiente?", alertMessage());
        pressDialog(Dialog.BUTTON_POSITIVE);
        assertEquals(0, rows(pending.findViewById(R.id.recyclePending)).size());
        assertEquals(Utils.ASSIGNED_ORDER, order(100233).getState());
        assertFalse(order(100233).getSync());
        assertTrue(backend.getConfirmations().isEmpty());
    }
}
