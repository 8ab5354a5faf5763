/*
 * Builds a landscape A4 PDF that cross-tabulates one distributor's orders against providers, then
 * reports the file path to a callback. The input map holds "orders" (a List of EOrder), "session"
 * (an IDistributor) and an optional "dispatch" value. That value picks the subfolder and file name
 * and sets the number shown in the page header. providers() and ordersVSProviders() parse each
 * order's voucher JSON through createJSON into DataRow lists sorted by descending id.
 * doInBackground lays those lists into a grid that is shaded where a provider appears in an order.
 * HeaderFooterPageEvent adds a header to every page, and onPostExecute passes the path and file
 * list to the callback.
 */
package com.zalmerel.distributor.logic.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.zalmerel.distributor.persistence.domain.DeliveryVoucherJSON;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.view.widget.ProgressBarDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SummaryByDistributorPDFTask extends AsyncTask<String, Integer, Boolean> {

    private IGeneratePDF callback;
    private Context context;

    private String path;
    private String fullPath;

    /**
     * b is the success flag, res the absolute path of the PDF (or "" on failure), and files the
     * generated paths.
     */
    public interface IGeneratePDF {
        void onFinish(Boolean b, String res, List<String> files);
    }

    private HashMap<String, Object> data;
    /**
     * Receives exactly one path, the PDF being written; onPostExecute passes a new empty list
     * instead when generation fails.
     */
    private List<String> files;
    private ProgressBarDialog progressBar;

    public SummaryByDistributorPDFTask(Context context, IGeneratePDF callback, HashMap<String, Object> data, ProgressBarDialog progressBar) {
        this.callback = callback;
        this.context = context;
        this.data = data;
        this.progressBar = progressBar;
        this.files = new ArrayList<>();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values must be [current, total]; for 3 and 10 the subtitle reads "Órdenes: 3 de  10".
        // Errors from the dialog are swallowed so a progress update cannot stop the task.
        int currentDistributorIndex = values[0];
        int totalDistributors = values[1];
        String subtitle = "Órdenes: " + currentDistributorIndex + " de  " + totalDistributors;

        try {
            progressBar.setProgressSubTitle(subtitle);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // With a "dispatch" value of 17, the folder ends in "Resumen por distribuidor/17" and the
        // file is Resumen_por_distribuidor_x_despacho_17.pdf.
        this.path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DistributorSM23" + File.separator + "Resumen por distribuidor";
        Log.e(SummaryByDistributorPDFTask.class.getName(), "Folder: " + this.path);
        if (data.containsKey("dispatch")) {
            this.path = this.path + File.separator + data.get("dispatch").toString();
        }
        File folder = new File(this.path);
        // The result of mkdirs is not checked; if the folder cannot be created, opening the
        // FileOutputStream throws and the generic catch returns false.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        int i = 0;
        FileOutputStream out = null;
        try {
            File file = null;
            if (data.containsKey("dispatch")) {
                file = new File(folder.getAbsolutePath() + File.separator + "Resumen_por_distribuidor_x_despacho_" + data.get("dispatch") + ".pdf");
            } else {
                file = new File(folder.getAbsolutePath() + File.separator + "Resumen_por_distribuidor.pdf");
            }
            // The path is recorded before anything is written; on failure onPostExecute ignores
            // this list.
            this.files.add(file.getAbsolutePath());
            Log.e(SummaryByDistributorPDFTask.class.getName(), "File: " + folder.getAbsolutePath());
            this.fullPath = file.getAbsolutePath();

            Font boldFontTitle = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
            Font boldFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.BOLD);
            Font normalFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);

            Document document = new Document(PageSize.A4, 10f, 10f, 10f, 10f);
            // Rotating before document.open makes the first page landscape.
            document.setPageSize(PageSize.A4.rotate());
            out = new FileOutputStream(file);
            PdfWriter writer = PdfWriter.getInstance(document, out);
            // The dispatch value must parse as a Long, or the NumberFormatException is caught
            // below and the task returns false. Without a dispatch, 0 is passed, and the header
            // then omits its date block.
            writer.setPageEvent(new HeaderFooterPageEvent(boldFont, Long.valueOf(data.containsKey("dispatch") ? data.get("dispatch").toString() : "0"), normalFont));
            document.open();

            Paragraph cover = new Paragraph("", boldFontTitle);
            document.add(cover);
            Chunk chunk = new Chunk();
            document.add(Chunk.NEWLINE);


            // The outer table has two columns. The widths 0.03 and 1 make the first a narrow strip
            // for the rotated label, and the second holds the whole grid.
            PdfPTable body = new PdfPTable(2);
            body.setHorizontalAlignment(Element.ALIGN_LEFT);
            body.setWidthPercentage(100);
            body.setSpacingBefore(0f);
            body.setSpacingAfter(0f);
            float[] columns = new float[]{0.03f, 1};
            body.setTotalWidth(columns);

            IDistributor session = (IDistributor) data.get("session");
            PdfPCell cell = new PdfPCell(new Phrase((session.getId() + " - " + session.getEmail().split("@")[0]).toUpperCase(), boldFont));
            cell.setColspan(2);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            body.addCell(cell);

            cell = new PdfPCell(new Phrase("Proveedores", boldFont));
            cell.setColspan(2);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            body.addCell(cell);


            // This rotated label fills the narrow column, and the grid added later fills the
            // second cell of the same row.
            cell = new PdfPCell(new Phrase("No. de órdenes", boldFont));
            cell.setRotation(90);
            cell.setRowspan(1);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            body.addCell(cell);


            // Provider rows become the column headers across the top; order rows become the row
            // headers down the left side.
            List<DataRow> rowTitleVoucher = this.providers();
            List<DataRow> columnTitleVoucher = this.ordersVSProviders();
            // Two header slots are reserved in each direction. With 3 providers and 10 orders,
            // 3+2=5 is below 15, giving 25 columns, and rows are 12. With 20 providers there are
            // 22 columns. There are never fewer than 5 rows.
            int columnCount = (rowTitleVoucher.size() + 2) < 15 ? 25 : (rowTitleVoucher.size() + 2);
            int rowCount = (columnTitleVoucher.size() + 2) < 5 ? 5 : (columnTitleVoucher.size() + 2);

            PdfPTable voucher = new PdfPTable(columnCount);
            voucher.setHorizontalAlignment(Element.ALIGN_LEFT);
            voucher.setWidthPercentage(100);
            voucher.setSpacingBefore(0f);
            voucher.setSpacingAfter(0f);

            // The table is pre-filled with empty cells so that getRow and getCells can address any
            // position. Exactly columnCount*rowCount cells are added, which fills every row
            // completely.
            for (int j = 0; j < columnCount; j++) {
                for (int k = 0; k < rowCount; k++) {
                    PdfPCell c = new PdfPCell(new Phrase("", normalFont));
                    voucher.addCell(c);
                }
            }

            // Top-left corner cell, above the order headers and left of the provider headers.
            PdfPCell voucherCell = voucher.getRow(0).getCells()[0];
            voucherCell.setPhrase(new Phrase(""));

            //set order by providers
            for (int j = 0; j < columnTitleVoucher.size(); j++) {
                // Orders fill rows from 2 down. Column 0 holds the transaction id. Column 1 holds
                // the number of distinct providers; the HashSet drops repeats, because
                // ordersVSProviders keeps duplicates.
                voucherCell = voucher.getRow(j + 2).getCells()[0];
                voucherCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                voucherCell.setPhrase(new Phrase(columnTitleVoucher.get(j).id.toString(), boldFont));
                voucherCell = voucher.getRow(j + 2).getCells()[1];
                voucherCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                Set<Long> list = new HashSet<>(columnTitleVoucher.get(j).relationship);
                voucherCell.setPhrase(new Phrase("(" + list.size() + ")", normalFont));
            }


            //set provider by orders
            for (int j = 0; j < rowTitleVoucher.size(); j++) {
                // Providers fill columns from 2 across. Row 0 holds the provider id, and row 1
                // holds the number of orders; providers() already stores each order only once.
                voucherCell = voucher.getRow(0).getCells()[j + 2];
                voucherCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                voucherCell.setPhrase(new Phrase(rowTitleVoucher.get(j).id.toString(), boldFont));
                voucherCell = voucher.getRow(1).getCells()[j + 2];
                voucherCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                voucherCell.setPhrase(new Phrase("(" + rowTitleVoucher.get(j).relationship.size() + ")", normalFont));
            }

            // Visits every provider/order pair and shades the cell orange when the order's
            // transaction id is in that provider's relationship list.
            for (int j = 0; j < rowTitleVoucher.size(); j++) {
                for (int k = 0; k < columnTitleVoucher.size(); k++) {
                    voucherCell = voucher.getRow(k + 2).getCells()[1];
                    Set<Long> list = new HashSet<>(columnTitleVoucher.get(k).relationship);
                    voucherCell.setPhrase(new Phrase("(" + list.size() + ")", normalFont));
                    voucherCell = voucher.getRow(k + 2).getCells()[j + 2];
                    voucherCell.setPhrase(new Phrase(""));
                    // Reuses the method-level i as the indexOf result; -1 means the provider is
                    // not in that order.
                    i = rowTitleVoucher.get(j).relationship.indexOf(columnTitleVoucher.get(k).id);
                    if (i != -1) {
                        voucherCell.setBackgroundColor(new BaseColor(255, 160, 0));
                    }
                }
            }
            // The grid becomes the second cell of the row started by the rotated label, completing
            // that row of the two-column table.
            body.addCell(voucher);

            List<String> footerTxt = new ArrayList<>();
            for (int j = 0; j < rowTitleVoucher.size(); j++) {
                footerTxt.add(" " + rowTitleVoucher.get(j).id + " - " + rowTitleVoucher.get(j).title);
            }
            // Lists each provider as "id - name" in the same descending-id order as the grid
            // headers; the name is blank when no voucher supplied one.
            cell = new PdfPCell(new Phrase("\nProveedores involucrados:\n" + TextUtils.join(", ", footerTxt), normalFont));
            cell.setColspan(2);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            body.addCell(cell);
            // Closing the document flushes the writer; the stream is still closed again in
            // finally.
            document.add(body);
            document.close();
            return true;
        } catch (Exception e) {
            Log.e(SummaryByDistributorPDFTask.class.getName(), e.toString());
            fullPath = "";
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns null on malformed JSON. Callers skip an order with no voucher.
     */
    private DeliveryVoucherJSON createJSON(String json) {
        // Gson returns null for null input, so an order with no voucher string is also skipped by
        // callers.
        Gson gson = new Gson();
        // The token wraps a non-generic type, so it resolves to DeliveryVoucherJSON itself.
        Type listType = new TypeToken<DeliveryVoucherJSON>() {
        }.getType();
        DeliveryVoucherJSON voucher;
        try {
            voucher = gson.fromJson(json, listType);
        } catch (JsonSyntaxException exce) {
            voucher = null;
        }
        return voucher;
    }

    /**
     * Orders by id in descending order, largest first; both row lists are sorted with it.
     */
    public class SortDataRow implements Comparator<DataRow> {
        @Override
        public int compare(DataRow ob1, DataRow ob2) {
            return ob2.id.compareTo(ob1.id);
        }
    }

    /**
     * For a provider row, id is the provider id and relationship holds order transaction ids; for
     * an order row, id is the transaction id and relationship holds provider ids.
     */
    public class DataRow {
        public Long id;
        public String title;
        public List<Long> relationship;

        public DataRow(Long id, String title) {
            this.id = id;
            this.title = title;
            this.relationship = new ArrayList<>();
        }
    }

    /**
     * Builds one row per distinct IdProvider by linear search. Each order's transaction id is
     * added at most once per provider. For example, order 5 with providers 1 and 2 plus order 6
     * with provider 2 gives rows 2:[5,6] and 1:[5].
     */
    private List<DataRow> providers() {
        List<DataRow> rows = new ArrayList<>();
        List<EOrder> dataOrders = (List<EOrder>) this.data.get("orders");
        int k = 0;
        for (int i = 0; i < dataOrders.size(); i++) {
            DeliveryVoucherJSON voucher = this.createJSON(dataOrders.get(i).getValeJson());
            for (int j = 0; voucher != null && j < voucher.providerProduct.size(); j++) {
                int index = -1;
                for (k = 0; k < rows.size(); k++) {
                    if (rows.get(k).id.equals(voucher.providerProduct.get(j).IdProvider)) {
                        index = k;
                        break;
                    }
                }

                if (index == -1) {
                    // The name comes from the first voucher in which the provider appears; names
                    // in later vouchers are ignored.
                    String title = "";
                    if (voucher.providerProduct.get(j).name != null) {
                        title = voucher.providerProduct.get(j).name;
                    }
                    DataRow row = new DataRow(voucher.providerProduct.get(j).IdProvider, title);
                    row.relationship.add(dataOrders.get(i).getTransationID());
                    rows.add(row);
                } else {
                    if (rows.get(index).relationship.indexOf(dataOrders.get(i).getTransationID()) == -1) {
                        rows.get(index).relationship.add(dataOrders.get(i).getTransationID());
                    }
                }
            }
        }

        //sorted
        Collections.sort(rows, new SortDataRow());
        return rows;
    }

    /**
     * Builds one row per order, even when its voucher is missing or invalid, which leaves
     * relationship empty. Provider ids keep voucher order, including duplicates. With the orders
     * above this gives 6:[2] and then 5:[1,2].
     */
    private List<DataRow> ordersVSProviders() {
        List<DataRow> dataRows = new ArrayList<>();
        List<EOrder> dataOrders = (List<EOrder>) this.data.get("orders");
        for (int i = 0; i < dataOrders.size(); i++) {
            List<Long> providers = new ArrayList<>();
            DeliveryVoucherJSON voucher = this.createJSON(dataOrders.get(i).getValeJson());
            for (int j = 0; voucher != null && j < voucher.providerProduct.size(); j++) {
                providers.add(voucher.providerProduct.get(j).IdProvider);
            }
            DataRow row = new DataRow(dataOrders.get(i).getTransationID(), "");
            row.relationship.addAll(providers);
            dataRows.add(row);
        }


        //sorted
        Collections.sort(dataRows, new SortDataRow());
        return dataRows;
    }

    /**
     * Builds a centred cell with the given text, font and background colour.
     */
    private PdfPCell create(String label, BaseColor color, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(label, font));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(color);
        return cell;
    }

    /**
     * Page-event hook whose onStartPage writes a two-column header table at the top of every page.
     */
    public class HeaderFooterPageEvent extends PdfPageEventHelper {

        private Font boldFont;
        private Long dispatchId;
        private Font normalFont;

        public HeaderFooterPageEvent(Font boldFont, Long dispatchId, Font normalFont) {
            this.boldFont = boldFont;
            this.dispatchId = dispatchId;
            this.normalFont = normalFont;
        }

        public void onStartPage(PdfWriter writer, Document document) {
            PdfPTable header = new PdfPTable(2);
            header.setWidthPercentage(100);
            PdfPCell title = new PdfPCell(new Phrase("Resumen por distribuidor", boldFont));
            title.setBorder(0);
            header.addCell(title);
            // A dispatchId of 0 means no dispatch, so only the title cell is added. The date
            // printed is the current date at render time.
            if (dispatchId != 0) {
                Paragraph date = new Paragraph(
                        "Fecha de despacho: " + DateFormat.format("dd/MM/yyyy", new Date()).toString() + "\nDespacho #: " + dispatchId,
                        normalFont);
                title = new PdfPCell(date);
                title.setHorizontalAlignment(Element.ALIGN_RIGHT);
                title.setBorder(0);
                header.addCell(title);
            }
            // The default cell's border is cleared before completeRow, so the filler cell it adds,
            // when no date block exists, has no border either.
            header.getDefaultCell().setBorder(0);
            header.completeRow();

            try {
                // The header is added as ordinary page content, so it uses space in the page flow.
                // A DocumentException is only printed and page generation continues.
                document.add(header);
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only delegates to the base class, so nothing is drawn at page end.
         */
        public void onEndPage(PdfWriter writer, Document document) {
            super.onEndPage(writer, document);
        }
    }


    @Override
    protected void onPostExecute(Boolean value) {
        // Without a callback the result is dropped. On failure the callback receives an empty path
        // and a new empty list rather than the recorded file.
        if (callback != null) {
            if (value) {
                callback.onFinish(true, this.fullPath, this.files);
            } else {
                callback.onFinish(false, "", new ArrayList<>());
            }
        }
    }
}
