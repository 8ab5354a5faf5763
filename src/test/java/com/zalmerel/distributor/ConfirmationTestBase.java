package com.zalmerel.distributor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.yalantis.ucrop.UCrop;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.order.OrderDetailActivity;
import com.zalmerel.distributor.view.activity.order.ShippingOrderActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches the confirmation screens as ana does: log in, open her assigned orders (grouped by date),
 * sync them and open an order; the camera, uCrop and the scanner are answered with real results.
 */
public abstract class ConfirmationTestBase extends AppTestBase {

    @Before
    public void grantPermissionsAndLocation() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        resetDexter();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The scanner's beep: the media the player is given plays for 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** A fix of the device's position, 10 m accurate. */
    void fix(double lat, double lng) {
        shadowOf(locationManager()).simulateLocation(location(lat, lng, 10f));
        advance(10);
    }

    List<EAnnotationOrder> annotations(long orderId) {
        return persistence().getAnnotationOrderRepository().getAnnotationOrder(orderId);
    }

    ShippingOrderActivity assignedOrders() {
        return assignedOrders(openMain("ana@example.com", "ana2024").get());
    }

    /** A tap on the order's row opens its detail; the location fix arrives there. */
    OrderDetailActivity detail(ShippingOrderActivity list, long id) {
        orderRow(list, id).performClick();
        OrderDetailActivity detail = open(list, OrderDetailActivity.class);
        fix(23.143, -82.382);
        return detail;
    }

    /** The message of the alert on screen, or null while none (e.g. only the progress) shows. */
    static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? message(dialog) : null;
    }

    /** Toggles rows of the latest multi-choice dialog and presses its positive button. */
    static void check(int... positions) {
        AlertDialog dialog = latestAlert();
        layout(dialog.getListView());
        for (int position : positions)
            dialog.getListView().performItemClick(dialog.getListView().getChildAt(position), position, position);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(10);
    }

    static Dialog sheet(FragmentActivity activity, String tag) {
        advance(10);
        BottomSheetDialogFragment fragment = (BottomSheetDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no sheet " + tag, fragment);
        return fragment.getDialog();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        advance(10);
    }

    /**
     * Answers the camera a sheet started with a real 800x600 photo, then uCrop with its output,
     * and lets ImageCompressTask finish; returns the photo's file.
     */
    File takePhoto(Activity activity, Dialog sheet) throws Exception {
        click(sheet, R.id.btnTakePhoto);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 800; x++)
            for (int y = 0; y < 600; y++)
                image.setRGB(x, y, (x * 255 / 800) << 16 | (y * 255 / 600) << 8);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            ImageIO.write(image, "jpg", out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(photo), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));
        advance(1100);
        waitFor(() -> sheet.findViewById(R.id.lytPhotoConfirmation).getVisibility() == View.VISIBLE);
        return photo;
    }

    /** The Main screen's pending button opens PendingActivity, which lists its queue a second later. */
    <T extends Activity> T pending(MainActivity main, Class<T> type) {
        main.findViewById(R.id.btnPendingConfirm).performClick();
        T pending = open(main, type);
        advance(1000);
        return pending;
    }

    static List<View> rows(RecyclerView list) {
        layout(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    /** Opens the confirm sheet of the order's detail and fills the recipient. */
    Dialog confirmSheet(OrderDetailActivity detail, String name, String lastName, String ci) {
        detail.findViewById(R.id.fbConfirm).performClick();
        Dialog sheet = sheet(detail, "ConfirmBottomSheet");
        typeRecipient(sheet, name, lastName, ci);
        return sheet;
    }

    /** Types the recipient into a confirm sheet. */
    static void typeRecipient(Dialog sheet, String name, String lastName, String ci) {
        type(sheet, R.id.editDeliveryName, name);
        type(sheet, R.id.editDeliveryLastName, lastName);
        type(sheet, R.id.editUserCI, ci);
    }

    /** Confirms the order from its detail with the device offline, which keeps it pending. */
    void confirmOffline(ShippingOrderActivity list, long id) {
        OrderDetailActivity detail = detail(list, id);
        online(false);
        click(confirmSheet(detail, "Rosa", "Martínez", "90071598765"), R.id.btnConfirm);
        waitFor(() -> "La orden ha sido confirmada offline, quedando pendiente a sincronizar.".equals(alertMessage()));
        online(true);
    }
}
