/*
 * Exercises the PDF and JSON exports of dispatches, orders and remittances end to end. Each test
 * picks an export from a dispatch popup, a detail menu or the drawer, waits with settle() for the
 * completion alert, then opens the written file under external storage and checks its contents.
 * PDFs are read back with iText, either page by page as text or through TextMarginFinder for the
 * left text edge; the JSON list is parsed with org.json. The option code passed to pickOption
 * selects the export, and the paths and date-stamped names built here must match what the app
 * writes.
 */
package com.zalmerel.distributor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.TextMarginFinder;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.PDFPrinterActivity;
import com.zalmerel.distributor.view.activity.order.DispatchActivity;
import com.zalmerel.distributor.view.activity.order.OrderDetailActivity;
import com.zalmerel.distributor.view.activity.order.ViewReportActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceDetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExportJobsTest extends DispatchJobsTestBase {

    /**
     * Every export is written below the DistributorSM23 folder of external storage; path is
     * relative to it.
     */
    private static File exported(String path) {
        return new File(Environment.getExternalStorageDirectory(), "DistributorSM23/" + path);
    }

    /** The text of every page of a PDF, one string per page. */
    private static String[] pages(File pdf) throws IOException {
        // iText numbers pages from 1, hence the i + 1 when filling the 0-based array. For a
        // three-page file, slots 0 to 2 hold pages 1 to 3.
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        String[] pages = new String[reader.getNumberOfPages()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = PdfTextExtractor.getTextFromPage(reader, i + 1);
        }
        reader.close();
        return pages;
    }

    /** The text of a PDF, its pages joined by line breaks. */
    private static String pdfText(File pdf) throws IOException {
        // Joining the pages lets a contains() check match text on any page.
        return String.join("\n", pages(pdf));
    }

    /** Picks an export option of ana's assigned dispatch 556 and waits for its completion dialog. */
    private void exportDispatch556(int option, String message) {
        // Dispatch 556 is opened fresh from a new login each time, so callers only give the option
        // code and the expected message prefix.
        pickOption(openAssignedDispatches(), 556, option);
        finished(message);
    }

    private static String day(int offset) {
        // The offset shifts today's date, so day(0) is today in yyyy-MM-dd. With Locale.US the
        // digits are always ASCII, matching the unified file's name.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** Waits for the completion dialog of an export and returns it. */
    private AlertDialog finished(String message) {
        // The latest dialog must be a showing AlertDialog whose message starts with the prefix. A
        // null message becomes "", and an empty prefix accepts any showing alert. settle() also
        // idles the main looper so delayed posts can finish the export.
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf(ShadowDialog.getLatestDialog()) != null
                && Objects.toString(message(latestAlert()), "").startsWith(message));
        return latestAlert();
    }

    @Test
    public void exportsDispatchVouchersSingleAndUnifiedAndShowsThem() throws Exception {
        DispatchActivity dispatches = openAssignedDispatches();

        // Option 1 asks how to export; choice 0 writes one PDF per order into the dispatch folder.
        pickOption(dispatches, 556, 1);
        choose(0);
        AlertDialog done = finished("Las órdenes han sido exportada.");
        for (String id : new String[]{"100234", "100235", "100236"}) {
            assertTrue(id, pdfText(exported("Orders/Despachos/556/" + id + ".pdf")).contains("ORD-" + id));
        }

        // "Mostrar" lists the three files; a tap opens one in a PDF viewer.
        press(done, DialogInterface.BUTTON_NEGATIVE);
        Intent toReport = nextScreen(dispatches);
        // The report screen gets the exported paths in the "files" extra, one for each voucher.
        assertEquals(3, toReport.getStringArrayListExtra("files").size());
        ViewReportActivity report = Robolectric.buildActivity(ViewReportActivity.class, toReport).setup().get();
        assertEquals("Documentos", report.getSupportActionBar().getTitle());
        RecyclerView list = report.findViewById(R.id.recycleViewReport);
        layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF is handed to the viewer through a content URI, not a file path.
        assertEquals("content", view.getData().getScheme());

        // Unified: one document for the dispatch day, one page per order.
        pickOption(dispatches, 556, 1);
        // Choice 1 writes a single document named after today's date, with one page per order.
        choose(1);
        finished("Las órdenes han sido exportada.");
        String[] unified = pages(exported("Orders/Despachos/556/" + day(0) + ".pdf"));
        assertEquals(3, unified.length);
        assertTrue(unified[0].contains("ORD-1002"));
    }

    @Test
    public void pdfProfileShapesTheVoucherOfAnOrder() throws Exception {
        openAssignedDispatches();
        // The detail is built straight from an intent carrying the order id, after the dispatch
        // sync has stored that order.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(app(), OrderDetailActivity.class).putExtra(OrderDetailActivity.ORDER_ID, 100234L)).setup().get();
        shadowOf(detail).clickMenuItem(R.id.item_pdf);
        // An empty prefix accepts whatever completion alert the voucher export shows.
        finished("");
        File voucher = exported("Orders/Despachos/556/100234.pdf");
        // The default margin is measured first, so the later check shows the new profile moved the
        // text.
        float defaultLeft = leftEdge(voucher);

        // A new profile with a wide left margin, saved and put to use.
        PDFPrinterActivity profiles = Robolectric.buildActivity(PDFPrinterActivity.class).setup().get();
        profiles.findViewById(R.id.btnNewPDF).performClick();
        type(profiles, R.id.editName, "Margen ancho");
        // The left margin is typed as 120, and the voucher's text edge is then expected at or past
        // 120 in PDF units.
        type(profiles, R.id.editMarginLeft, "120");
        profiles.findViewById(R.id.btnSaveAndUse).performClick();

        // The same voucher path is overwritten, so leftEdge reads the file made with the new
        // profile.
        shadowOf(detail).clickMenuItem(R.id.item_pdf);
        finished("");
        assertTrue(leftEdge(voucher) >= 120);
        assertTrue(defaultLeft < 120);
        assertTrue(pdfText(voucher).contains("ORD-100234"));
    }

    private static float leftEdge(File pdf) throws IOException {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        // Only page 1 is scanned, and getLlx gives the lowest x at which any text starts there.
        TextMarginFinder finder = new PdfReaderContentParser(reader).processContent(1, new TextMarginFinder());
        reader.close();
        return finder.getLlx();
    }

    @Test
    public void exportsARemittanceVoucher() throws Exception {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        main.findViewById(R.id.btnRemesas).performClick();
        RemittanceActivity list = Robolectric.buildActivity(RemittanceActivity.class, nextStarted(main)).setup().get();
        list.findViewById(R.id.btnSyncRemittance).performClick();
        // Waits until the session exists and the synced list shows remittance 204 before tapping
        // it.
        settle(() -> app().getSession() != null && remittanceRow(list, 204) != null);
        remittanceRow(list, 204).performClick();
        RemittanceDetailActivity detail = Robolectric.buildActivity(RemittanceDetailActivity.class, nextScreen(list)).setup().get();
        shadowOf(detail).clickMenuItem(R.id.item_pdf);
        finished("La remesa");
        String text = pdfText(exported("Remittances/204.pdf"));
        assertTrue(text.contains("204"));
        assertTrue(text.contains("Carmen Vidal"));
    }

    @Test
    public void exportsTheOrderListOfADispatch() throws Exception {
        exportDispatch556(2, "El listado de órdenes ha sido exportado.");
        File folder = exported("Orders/ana@example.com/556");
        // The file name carries a suffix the test does not build, so it is found by prefix and
        // extension, and exactly one must match.
        File[] pdfs = folder.listFiles((dir, name) -> name.startsWith("Listado_de_ordenes_") && name.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        String text = pdfText(pdfs[0]);
        for (String id : new String[]{"100234", "100235", "100236"}) {
            assertTrue(id, text.contains(id));
        }
        assertTrue(text.contains("Aceite 1L"));
    }

    @Test
    public void exportsTheOrderListOfADispatchAsJson() throws Exception {
        // Only the start of the completion message is matched.
        exportDispatch556(3, "Revisa tu memoria");
        // The JSON name ends with today's date as dd_MM_yyyy, so the test must run on the day the
        // file was written.
        File json = exported("Orders/ana@example.com/556/Listado_de_ordenes_"
                + new SimpleDateFormat("dd_MM_yyyy", Locale.US).format(new Date()) + ".json");
        JSONArray orders = new JSONArray(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
        assertEquals(3, orders.length());
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < orders.length(); i++) {
            // The key is read under the exact spelling the export writes.
            ids.add(orders.getJSONObject(i).getLong("transationID"));
            assertEquals(556, orders.getJSONObject(i).getLong("idDispatch"));
        }
        assertTrue(ids.containsAll(java.util.Arrays.asList(100234L, 100235L, 100236L)));
    }

    @Test
    public void exportsTheServersProductSummaryFromTheDrawerAndADispatch() throws Exception {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        // This drawer entry asks for a dispatch number in a text field before exporting.
        pickDrawerItem(main, R.id.nav_export_order_dispatch);
        AlertDialog ask = latestAlert();
        ((EditText) ask.findViewById(R.id.input)).setText("556");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        finished("El resumen de productos ha sido exportado.");
        File pdf = exported("Resumen de Productos/ana@example.com/Resumen_de_productos_#556.pdf");
        String text = pdfText(pdf);
        assertTrue(text.contains("Aceite 1L"));
        assertTrue(text.contains("Pollo 2kg"));
        // The file is deleted so that its existence below proves the dispatch popup's option 4
        // writes the same summary again.
        pdf.delete();

        DispatchActivity dispatches = openAssignedDispatches(main);
        pickOption(dispatches, 556, 4);
        finished("El resumen de productos ha sido exportado.");
        assertTrue(pdf.exists());
    }

    @Test
    public void exportsTheSummaryByDistributorOfADispatch() throws Exception {
        // Option 5 writes the per-distributor summary into a folder named after the dispatch.
        exportDispatch556(5, "El resumen por distribuidor ha sido exportado.");
        String text = pdfText(exported("Resumen por distribuidor/556/Resumen_por_distribuidor_x_despacho_556.pdf"));
        assertTrue(text.contains("100234"));
        assertTrue(text.contains("100236"));
    }

    @Test
    public void exportsTheProductsAndOrdersSummaryOfADispatch() throws Exception {
        // Option 7 names its PDF with today's date, so the path is built the same way as the JSON
        // list's.
        exportDispatch556(7, "Resumen de Productos y Órdenes exportado.");
        File pdf = exported("Resumen de Productos/ana@example.com/556/Resumen_productos_y_ordenes_"
                + new SimpleDateFormat("dd_MM_yyyy", Locale.US).format(new Date()) + ".pdf");
        String text = pdfText(pdf);
        assertTrue(text.contains("Aceite 1L"));
        assertTrue(text.contains("100235"));
        assertFalse(text.isEmpty());
    }
}
