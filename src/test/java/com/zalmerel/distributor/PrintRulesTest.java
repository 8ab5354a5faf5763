/*
 * Checks printing helpers without any activity: how ticket text wraps on the network and Bluetooth
 * paths, what the WiFi driver sends and how it acts on a failed reconnect against a local socket,
 * and how TicketTask names the unified voucher files for each grouping. Settings go through
 * Preferences on the Robolectric application, so a value saved in one step applies to every call
 * after it in the same test.
 */
package com.zalmerel.distributor;

import android.app.Application;
import android.os.Looper;

import com.calnedor.hang.rtprinter.driver.BarcodeType;
import com.calnedor.hang.rtprinter.driver.HsWifiPrintDriver;
import com.zalmerel.distributor.logic.task.PrintNetworkTask;
import com.zalmerel.distributor.logic.task.TicketTask;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.printer.ServicePrinter;
import com.zalmerel.distributor.view.common.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrintRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wrapsTicketLinesAtTheCharactersPerLine() {
        // Network tickets: at most CHAR_PER_LINE characters a line, spaces collapsed, the last
        // line padded with a space.
        Preferences.saveStringPreference(app, "CHAR_PER_LINE", "10");
        // Width 10: the spaces collapse to give "COMPROBANTE DE ENTREGA", 22 characters, which
        // splits into lines of 10, 10 and 2, and the last line gets a trailing space.
        assertEquals("COMPROBANT\r\nE DE ENTRE\r\nGA \r\n", PrintNetworkTask.newText("COMPROBANTE   DE ENTREGA ", app));
        // A line of exactly the width still gets the padding space.
        assertEquals("ABCDEFGHIJ \r\n", PrintNetworkTask.newText("ABCDEFGHIJ", app));
        // Text made only of spaces gives no lines at all.
        assertEquals("", PrintNetworkTask.newText("   ", app));

        // Bluetooth tickets wrap the same way, one entry a line, only in Bluetooth mode.
        assertEquals(Arrays.asList("Cantidad:\r\n", "2 \r\n"), ServicePrinter.newText("Cantidad: 2", app));
        Preferences.saveIntPreference(app, "MODE_PRINTER_USE", 1);
        // Mode 1 returns the text as one entry, unwrapped and with its double space kept.
        assertEquals(Collections.singletonList("Cantidad:  2"), ServicePrinter.newText("Cantidad:  2", app));

        // A width that is not a number gives no lines on Bluetooth.
        Preferences.saveIntPreference(app, "MODE_PRINTER_USE", 0);
        Preferences.saveStringPreference(app, "CHAR_PER_LINE", "diez");
        assertTrue(ServicePrinter.newText("Cantidad: 2", app).isEmpty());
    }

    @Test
    public void wifiDriverStoresTheWholeQrCodeAndDropsAFailedReconnect() throws Exception {
        HsWifiPrintDriver driver = HsWifiPrintDriver.getInstance();
        // Port 0 takes a free port on the loopback address, with a backlog of one, so the driver
        // connects to a local socket instead of a printer.
        ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        assertTrue(driver.WIFISocket("127.0.0.1", printer.getLocalPort()));
        try (Socket received = printer.accept()) {
            driver.AddCodePrint(BarcodeType.QR_CODE, "Orden 100233");
            // Size and error level first, then the store command with its length, then the data.
            byte[] sent = new byte[16 + 8 + 12];
            new DataInputStream(received.getInputStream()).readFully(sent);
            assertArrayEquals(new byte[]{0x1d, 0x28, 0x6b, 15, 0, 0x31, 0x50, 0x30}, Arrays.copyOfRange(sent, 16, 24));
            assertEquals("Orden 100233", new String(sent, 24, 12, StandardCharsets.US_ASCII));
        }
        printer.close();
        // Once the server socket is closed, connecting again returns false and leaves the driver
        // with no connection.
        assertFalse(driver.WIFISocket("127.0.0.1", printer.getLocalPort()));
        assertTrue(driver.IsNoConnection());
    }

    /**
     * Each order gets dispatch 556 and its dates parsed as yyyy-MM-dd in the US locale.
     */
    private static EOrder order(long id, String shipping, String dispatch, String municipality) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        EOrder order = new EOrder();
        order.setTransationID(id);
        order.setIdDispatch(556L);
        order.setShipping(format.parse(shipping));
        order.setDispatch(format.parse(dispatch));
        order.setMunicipalityName(municipality);
        return order;
    }

    /** Names of the unified documents TicketTask writes for these orders with this grouping. */
    private List<String> unifiedNames(List<Object> orders, int groupOption) {
        List<String> names = new ArrayList<>();
        boolean[] done = {false};
        // The callback collects the file names and sets the flag; a one-element array is used so
        // the lambda can change it.
        new TicketTask(app, null, orders, (status, folder, files) -> {
            for (String file : files) names.add(new File(file).getName());
            done[0] = true;
        }, 1, groupOption, false).execute();
        // The main looper is run until the callback fires, and the test fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!done[0]) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
        return names;
    }

    @Test
    public void groupsUnifiedVouchersByShippingDayDispatchDayOrMunicipality() throws Exception {
        List<Object> orders = Arrays.asList(
                order(1, "2026-03-02", "2026-03-01", "Playa"),
                order(2, "2026-03-03", "2026-03-01", "Plaza"),
                order(3, "2026-03-02", "2026-02-28", "Playa"));
        // Grouping 0 uses the shipping day: orders 1 and 3 share 2026-03-02, so there are two
        // files, named in the order their day first appears.
        assertEquals(Arrays.asList("2026-03-02.pdf", "2026-03-03.pdf"), unifiedNames(orders, 0));
        // Grouping 1 uses the dispatch day: orders 1 and 2 share 2026-03-01, and order 3 alone
        // makes 2026-02-28.
        assertEquals(Arrays.asList("2026-03-01.pdf", "2026-02-28.pdf"), unifiedNames(orders, 1));
        // Grouping 2 uses the municipality, which puts orders 1 and 3 in one file.
        assertEquals(Arrays.asList("Playa.pdf", "Plaza.pdf"), unifiedNames(orders, 2));
    }
}
