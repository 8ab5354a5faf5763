package com.zalmerel.distributor;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.driver.HsBluetoothPrintDriver;
import com.zalmerel.distributor.printer.BluetoothPrinterActivity;
import com.zalmerel.distributor.printer.PrinterDialog;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.PrinterThermalActivity;
import com.zalmerel.distributor.view.activity.order.DispatchActivity;
import com.zalmerel.distributor.view.activity.order.OrderDetailActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceActivity;
import com.zalmerel.distributor.view.common.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;

import stubs.printer.WifiPrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrintingJobsTest extends DispatchJobsTestBase {
    private WifiPrinterStandIn wifiPrinter;
    private File received;

    @Before
    public void startPrinter() throws IOException {
        received = File.createTempFile("printer", ".bin");
        received.delete();
        wifiPrinter = new WifiPrinterStandIn(0, received);
        wifiPrinter.start();
    }

    @After
    public void stopPrinter() throws IOException {
        wifiPrinter.stop();
    }

    /** What the network printer stand-in has received so far, as text. */
    private String printed() throws IOException {
        return received.exists() ? new String(Files.readAllBytes(received.toPath()), StandardCharsets.ISO_8859_1) : "";
    }

    /** The printer settings in Wi-Fi mode with the host typed in. */
    private static PrinterThermalActivity wifiSettings(String host) {
        PrinterThermalActivity settings = Robolectric.buildActivity(PrinterThermalActivity.class).setup().get();
        settings.findViewById(R.id.rbtWifi).performClick();
        type(settings, R.id.editHostname, host);
        return settings;
    }

    /** Sets the network printer in the printer settings, as the user types it. */
    private void useNetworkPrinter() {
        PrinterThermalActivity settings = wifiSettings("127.0.0.1");
        type(settings, R.id.editPort, String.valueOf(wifiPrinter.getPort()));
        settings.findViewById(R.id.btnSaveIPAndPort).performClick();
    }

    /** Clicks a button and waits for the toast that answers it. */
    private String toastAfterClick(View button) {
        ShadowToast.reset();
        button.performClick();
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A paired printer whose socket is drained into the returned buffer. */
    private ByteArrayOutputStream pairBluetoothPrinter() throws IOException {
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("RPP300");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(HsBluetoothPrintDriver.SPP_UUID);
        InputStream sink = ((ShadowBluetoothSocket) Shadow.extract(socket)).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                int n;
                while ((n = sink.read(buffer)) > 0) {
                    synchronized (bytes) {
                        bytes.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
                // the printer was disconnected
            }
        });
        reader.setDaemon(true);
        reader.start();
        return bytes;
    }

    /** The Bluetooth bytes as text. */
    private static String letters(ByteArrayOutputStream bytes) {
        synchronized (bytes) {
            return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    private PrinterDialog connectFirstPrinter(Intent toPrinter) {
        assertEquals(BluetoothPrinterActivity.class.getName(), toPrinter.getComponent().getClassName());
        BluetoothPrinterActivity printer = Robolectric.buildActivity(BluetoothPrinterActivity.class, toPrinter).setup().get();
        ListView devices = printer.findViewById(R.id.listPairedDevices);
        devices.performItemClick(null, 0, 0);
        settle(() -> ShadowDialog.getLatestDialog() instanceof PrinterDialog);
        return (PrinterDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void printsDispatchOnBluetoothPrinterPausingAndSkippingAnOrder() throws Exception {
        ByteArrayOutputStream bytes = pairBluetoothPrinter();
        DispatchActivity dispatches = openAssignedDispatches();
        pickOption(dispatches, 556, 0);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        Intent toPrinter = nextScreen(dispatches);
        java.util.ArrayList<String> ids = toPrinter.getStringArrayListExtra("ids");
        assertEquals(3, ids.size());

        PrinterDialog dialog = connectFirstPrinter(toPrinter);
        TextView counter = dialog.findViewById(R.id.txtRealValuePrinter);
        settle(() -> "1 de 3".equals(counter.getText().toString()));
        assertTrue(letters(bytes).contains("Orden: ORD-" + ids.get(0)));

        // Paused, the user skips the second order and the printer stays idle meanwhile.
        dialog.findViewById(R.id.btnPausePrinter).performClick();
        dialog.findViewById(R.id.btnNextPrinter).performClick();
        dialog.findViewById(R.id.btnNextPrinter).performClick();
        assertEquals("3 de 3", counter.getText().toString());
        assertEquals(ids.get(2), ((TextView) dialog.findViewById(R.id.txtValuePrinter)).getText().toString());
        Thread.sleep(11000);
        String whilePaused = letters(bytes);
        assertFalse(whilePaused.contains("ORD-" + ids.get(2)));

        dialog.findViewById(R.id.btnPausePrinter).performClick();
        settle(() -> "Impresión finalizada.".equals(ShadowToast.getTextOfLatestToast()));
        String all = letters(bytes);
        assertTrue(all.contains("Orden: ORD-" + ids.get(2)));
        assertFalse(all.contains("ORD-" + ids.get(1)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelsBluetoothPrintingOfAnOrderAndRefusesAConfirmedOne() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothPrinterActivity none = Robolectric.buildActivity(BluetoothPrinterActivity.class).setup().get();
        assertEquals("No hay impresoras vinculadas. Vincule la impresora en los ajustes de Bluetooth.",
                text(none, R.id.txtBluetoothStatus));
        ByteArrayOutputStream bytes = pairBluetoothPrinter();
        openAssignedDispatches();

        OrderDetailActivity confirmed = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(app(), OrderDetailActivity.class).putExtra(OrderDetailActivity.ORDER_ID, 100231L)).setup().get();
        confirmed.findViewById(R.id.fbPrinter).performClick();
        assertEquals("La orden está confirmada.", snackbar(confirmed));
        assertEquals(null, nextScreen(confirmed));

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(app(), OrderDetailActivity.class).putExtra(OrderDetailActivity.ORDER_ID, 100235L)).setup().get();
        detail.findViewById(R.id.fbPrinter).performClick();
        PrinterDialog dialog = connectFirstPrinter(nextScreen(detail));
        TextView counter = dialog.findViewById(R.id.txtRealValuePrinter);
        settle(() -> "1 de 1".equals(counter.getText().toString()));
        dialog.findViewById(R.id.btnCancelPrinter).performClick();
        settle(() -> !dialog.isShowing());
        assertEquals("La impresión ha sido cancelada.", ShadowToast.getTextOfLatestToast());
        assertTrue(letters(bytes).contains("ORD-100235"));

        // The link is lost after connecting, before the ticket: the print reports the error.
        // Robolectric keeps one socket for every device; a closed one does not connect again.
        ShadowBluetoothDevice.reset();
        pairBluetoothPrinter();
        detail.findViewById(R.id.fbPrinter).performClick();
        BluetoothPrinterActivity printer = Robolectric.buildActivity(BluetoothPrinterActivity.class, nextScreen(detail)).setup().get();
        ((ListView) printer.findViewById(R.id.listPairedDevices)).performItemClick(null, 0, 0);
        HsBluetoothPrintDriver driver = HsBluetoothPrintDriver.getInstance();
        for (int i = 0; i < 500 && driver.IsNoConnection(); i++) Thread.sleep(10);
        driver.stop();
        settle(() -> "Error durante la impresión.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void printsDispatchOnNetworkPrinter() throws Exception {
        DispatchActivity dispatches = openAssignedDispatches();
        useNetworkPrinter();
        pickOption(dispatches, 556, 0);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        settle(() -> "Impresión satisfactoria".equals(ShadowToast.getTextOfLatestToast()));

        String text = printed();
        assertTrue(text.startsWith("\u001b@"));
        for (String id : new String[]{"100234", "100235", "100236"}) {
            assertTrue(id, text.contains("No. Orden: ORD-" + id));
        }
        assertEquals(3, text.split("\u001dV0", -1).length - 1);
        // Accents are replaced for the printer's code page.
        assertTrue(text.contains("Direccion: San Lazaro #810"));
    }

    @Test
    public void printsSelectedRemittancesOnNetworkPrinter() throws Exception {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        useNetworkPrinter();
        main.findViewById(R.id.btnRemesas).performClick();
        RemittanceActivity list = Robolectric.buildActivity(RemittanceActivity.class, nextScreen(main)).setup().get();
        list.findViewById(R.id.btnSyncRemittance).performClick();
        settle(() -> remittanceRow(list, 205) != null);

        shadowOf(list).clickMenuItem(R.id.item_print_remittances);
        assertEquals("Seleccione las remesas manteniéndolas presionadas.", snackbar(list));
        remittanceRow(list, 204).performLongClick();
        remittanceRow(list, 205).performLongClick();
        shadowOf(list).clickMenuItem(R.id.item_print_remittances);
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Impresión satisfactoria", ShadowToast.getTextOfLatestToast());

        String text = printed();
        assertTrue(text.contains("No. 204"));
        assertTrue(text.contains("No. 205"));
        assertTrue(text.contains("DESTINATARIO: Carmen Vidal"));
        assertEquals(2, text.split("\u001dV0", -1).length - 1);
    }

    @Test
    public void configuresThePrinterFromTheSettingsSheet() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        openSettings(main).findViewById(R.id.btnPrinter).performClick();
        Intent toSettings = shadowOf(app()).getNextStartedActivity();
        assertEquals(PrinterThermalActivity.class.getName(), toSettings.getComponent().getClassName());

        // Bluetooth: characters per line and right alignment are kept; the default button resets them.
        PrinterThermalActivity settings = Robolectric.buildActivity(PrinterThermalActivity.class, toSettings).setup().get();
        type(settings, R.id.editCharPerLine, "40");
        settings.findViewById(R.id.rbtRight).performClick();
        settings.findViewById(R.id.btnSaveIPAndPort).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("40", Preferences.getStringPreference(app(), "CHAR_PER_LINE", ""));
        assertEquals(2, Preferences.getIntPreference(app(), "PRINTER_TEXT_ALIGNMENT", -1));
        assertTrue(Preferences.getBooleanPreference(app(), "PRINTER_BLUETOOTH_SAVE_CHAR_PER_LINE", false));
        settings = Robolectric.buildActivity(PrinterThermalActivity.class).setup().get();
        settings.findViewById(R.id.btnDefault).performClick();
        assertEquals("34", Preferences.getStringPreference(app(), "CHAR_PER_LINE", ""));
        assertEquals(0, Preferences.getIntPreference(app(), "PRINTER_TEXT_ALIGNMENT", -1));
        assertFalse(Preferences.getBooleanPreference(app(), "PRINTER_BLUETOOTH_SAVE_CHAR_PER_LINE", true));

        // Wi-Fi: the mode and paper cut are saved at once; blank fields are saved as the defaults.
        settings = Robolectric.buildActivity(PrinterThermalActivity.class).setup().get();
        settings.findViewById(R.id.rbtWifi).performClick();
        settings.findViewById(R.id.chbPaperCut).performClick();
        assertEquals(1, Preferences.getIntPreference(app(), "MODE_PRINTER_USE", 0));
        assertFalse(Preferences.getBooleanPreference(app(), "PAPER_CUT", true));
        type(settings, R.id.editHostname, "");
        type(settings, R.id.editPort, "");
        type(settings, R.id.editCharPerLine, "");
        settings.findViewById(R.id.btnSaveIPAndPort).performClick();
        assertEquals("192.168.1.88", Preferences.getStringPreference(app(), "PRINTER_ADDRESS", ""));
        assertEquals("9100", Preferences.getStringPreference(app(), "PRINTER_PORT", ""));
        assertEquals("34", Preferences.getStringPreference(app(), "CHAR_PER_LINE", ""));
        assertFalse(Preferences.getBooleanPreference(app(), "PRINTER_BLUETOOTH_SAVE_CHAR_PER_LINE", true));
    }

    @Test
    public void testsReachabilityOfTheNetworkPrinter() {
        openMain("ana@example.com", "ana2024");
        PrinterThermalActivity settings = wifiSettings("127.0.0.1");
        assertEquals("Conexión establecida", toastAfterClick(settings.findViewById(R.id.btnPing)));

        type(settings, R.id.editHostname, "impresora.invalid");
        assertEquals("No se puede establecer comunicación.", toastAfterClick(settings.findViewById(R.id.btnPing)));
    }

    @Test
    public void printsATestTicketOnTheTypedPrinter() throws Exception {
        openMain("ana@example.com", "ana2024");
        PrinterThermalActivity settings = wifiSettings("127.0.0.1");
        type(settings, R.id.editPort, String.valueOf(wifiPrinter.getPort()));
        assertEquals("Impresión satisfactoria", toastAfterClick(settings.findViewById(R.id.btnPrintTest)));
        String text = printed();
        assertTrue(text.contains("SISTEMA DE COMPRAS POR INTERNET"));
        assertTrue(text.contains("Direccion: ####"));
        assertTrue(text.endsWith("\u001bd\u0005\u001dV0"));

        // A blank port falls back to 9100, where no printer listens here.
        type(settings, R.id.editPort, "");
        String error = toastAfterClick(settings.findViewById(R.id.btnPrintTest));
        assertTrue(error, error.startsWith("Error: java.net.ConnectException"));
    }
}
