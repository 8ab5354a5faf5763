/*
 * Writes order lists and product summaries as PDF files under external storage in the background,
 * then reports the outcome to a callback. doInBackground picks a folder from action, the
 * distributor's email and, when isDispatch is set, the first order's dispatch id, then runs one of
 * four exporters chosen by action and typeDocument. Each PDF is built with the shared 7-point
 * Courier font from orders whose voucher JSON is parsed through createJSON; its path is appended
 * to files, and an exception while writing it sets generated to false. Exporters publish progress
 * values that onProgressUpdate turns into a subtitle, reading them differently depending on
 * typeDocument. onPostExecute hands generated, the folder and the collected paths to IGeneratePDF.
 */
package com.zalmerel.distributor.logic.task;

import android.os.AsyncTask;
import android.os.Environment;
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
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.DottedLineSeparator;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.zalmerel.distributor.persistence.domain.DProducts;
import com.zalmerel.distributor.persistence.domain.DSummaryProduct;
import com.zalmerel.distributor.persistence.domain.DeliveryVoucherJSON;
import com.zalmerel.distributor.persistence.domain.Product;
import com.zalmerel.distributor.persistence.domain.ProviderProduct;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.view.widget.ProgressBarDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Progress is published as Integer arrays whose length and meaning depend on the exporter, and the
 * Boolean result is the generated flag.
 */
public class ExportOrdersListTask extends AsyncTask<String, Integer, Boolean> {

    private IDistributor distributor;
    private File path;
    private IGeneratePDF callback;
    /**
     * Selects the export in doInBackground: 0 writes order lists under the Orders folder, 2 writes
     * the combined products-and-orders file, and any other value writes the products-only summary;
     * every value other than 0 uses the product summary folder.
     */
    private Integer action;
    /**
     * Every element is cast to EOrder by the exporters, and the dispatch subfolder reads element
     * 0, so the list must hold at least one order when isDispatch is true.
     */
    private List<Object> items;
    /**
     * Point size for every Phrase, applied once when the constructor builds font; changing the
     * field afterwards does not change the font already built.
     */
    private float fontSize = 7.0f;
    private ProgressBarDialog progressBar;
    /**
     * For action 0, 0 means one PDF per group and any other value one unified PDF;
     * onProgressUpdate also uses it to decide how many values each progress report carries.
     */
    private Integer typeDocument;
    /**
     * When true, output goes to a subfolder named after the first order's dispatch id, and the
     * combined export prints a dispatch number above each product table; it is unboxed, so it must
     * not be null.
     */
    private Boolean isDispatch;
    /**
     * Chooses the grouping key in getOrderKey: 0 groups by shipping date, 1 by dispatch date,
     * anything else by municipality name.
     */
    private Integer groupOption;
    /**
     * Starts true and is only ever set to false, in an exporter's catch block; it becomes the task
     * result, so one failed file marks the whole run as failed.
     */
    private boolean generated = true;

    public ExportOrdersListTask(IDistributor distributor, ProgressBarDialog progressBar, List<Object> items, Integer action, IGeneratePDF callback, Integer typeDocument, Integer groupOption, Boolean isDispatch) {
        this.distributor = distributor;
        this.action = action;
        this.callback = callback;
        this.items = items;
        this.progressBar = progressBar;
        this.typeDocument = typeDocument;
        this.groupOption = groupOption;
        this.isDispatch = isDispatch;
        // Created here so exporters can append each output path; the callback receives it even
        // when no exporter ran.
        files = new ArrayList<>();
        try {
            // Built-in Courier with Cp1252 encoding and not embedded; if creation throws, the
            // error is only printed and font stays null.
            familyFont = BaseFont.createFont("Courier",
                    "Cp1252", false);
            font = new Font(familyFont, fontSize, Font.NORMAL, BaseColor.BLACK);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        // Stays empty only if typeDocument matches none of the branches, which cannot happen since
        // the last branch is a catch-all.
        String subTitle = "";
        // typeDocument 1 is the unified-list export: values are a 1-based counter and a phase, 0
        // for summary rows and 1 for detail tables, both counted against items.size(); for example
        // publishProgress(3, 1) with 10 items shows "Detalles de órdenes: 3 de  10".
        if (typeDocument== 1){
            Integer index = values[0];
            Integer type = values[1];

            if(type==0){
                subTitle = "Resumen de órdenes: "+index+" de  "+ items.size();
            }else{
                subTitle = "Detalles de órdenes: "+index+" de  "+ items.size();
            }
        }
        else if (typeDocument== 2){
            Integer index = values[0];
            Integer doc = values[1];
            Integer type = values[2];

            if(type==0) {
                subTitle = "Productos: "+index+" de  "+ doc;
            }else{
                subTitle = "Órdenes: "+index+" de  "+ doc;
            }
        }
        else{
            Integer pos = values[0];
            Integer doc = values[1];
            subTitle = "Documentos: "+pos+" de  "+ doc;
        }

        // Exceptions from the dialog are caught and ignored, so a failed subtitle update does not
        // end the task.
        try {
            progressBar.setProgressSubTitle(subTitle);
        }catch (Exception e){

        }

    }

    @Override
    protected Boolean doInBackground(String... strings) {


        if (action == 0){
            // Folder is external storage, then DistributorSM23, then Orders, then the
            // distributor's email; action 0 is the only value that writes here.
            path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DistributorSM23" + File.separator + "Orders" + File.separator+distributor.getEmail());
        }else
        {
            path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DistributorSM23" + File.separator + "Resumen de Productos" + File.separator+distributor.getEmail());
        }

        // The subfolder takes its name from the first order only, so all files land under that
        // dispatch id even if later orders carry another one.
        if (isDispatch){
            Long name = ((EOrder) items.get(0)).getIdDispatch();


            path = new File(path.getAbsolutePath() + File.separator + name.toString());

        }


        // mkdirs also creates missing parents; its result is not checked, so a failure shows up
        // later when FileOutputStream cannot open the file and the exporter clears generated.
        if (!path.exists()) {
            path.mkdirs();
        }

        // action 0 with typeDocument 0 writes one file per group, action 0 otherwise one list of
        // all orders, action 2 products then orders, and anything else products only.
        if (action == 0) {
            if(typeDocument==0) {
                exportGroupingOrders();
            }else{
                exportUnifiedOrders();
            }
        } else if(action == 2){
            exportSummaryProductsAndOrders();
        }else{
            exportSummaryProducts();
        }

        return generated;
    }

    /**
     * Final close for an exporter's stream, called from finally whether or not the document was
     * finished; null means the stream was never opened, and close errors are logged without
     * changing generated.
     */
    private void closeQuietly(FileOutputStream out) {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException e) {
            Log.e(ExportOrdersListTask.class.getName(), e.toString());
        }
    }

    /**
     * Writes one PDF with three sections: product totals per dispatch from summaryProducts, a
     * summary table of all orders on a new page, and one detail table per order.
     */
    private void exportSummaryProductsAndOrders(){

        FileOutputStream out = null;
        try {

            // Named by today's date, so a second export on the same day replaces the first through
            // the delete below.
            File file = new File(path.getAbsolutePath() + File.separator + "Resumen_productos_y_ordenes_" + DateFormat.format("dd_MM_yyyy", new Date()) + ".pdf");
            // The path is recorded before anything is written, so it reaches the callback even if
            // writing fails.
            files.add(file.getAbsolutePath());
            if (file.exists()) {
                file.delete();
            }

            // Letter page with 10-point margins on every side, leaving 592 points of width; each
            // table below locks a total width under that.
            Document document = new Document(PageSize.LETTER, 10, 10, 10, 10);

            out = new FileOutputStream(file);
            // Attaches a writer to the stream before open, so content added afterwards is written
            // to the file.
            PdfWriter.getInstance(document, out);
            document.open();

            Paragraph paragraph = new Paragraph("Resumen de productos", font);
            document.add(paragraph);

            // summaryProducts parses every order's voucher again; each entry becomes a heading
            // block followed by a product table.
            for (DSummaryProduct sp : summaryProducts()) {

                Paragraph paragraphL6 = new Paragraph("Fecha: " + DateFormat.format("dd/MM/yyyy", sp.deliveryDate), font);
                document.add(paragraphL6);

                // Falls back to the email when the distributor has no name.
                String distributorName = distributor.getEmail();
                if (distributor.getName() != null) {

                    distributorName = distributor.getName();
                }

                Paragraph paragraphL7 = new Paragraph("Distribuidor No: " + sp.idDistributor + " - " + distributorName, font);
                document.add(paragraphL7);

                if (isDispatch){
                    Paragraph paragraphL6_A = new Paragraph("Despacho No: " + sp.idDispatch, font);
                    document.add(paragraphL6_A);
                }

                document.add(Chunk.NEWLINE);

                // Columns of 20, 120, 350 and 60 points add up to 550; locking the width makes
                // iText use these absolute widths instead of relative ones.
                PdfPTable tableSummary = new PdfPTable(4);
                tableSummary.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(new Phrase("No.", font));
                tableSummary.addCell(new Phrase("Codigo", font));
                tableSummary.addCell(new Phrase("Nombre", font));
                tableSummary.addCell(new Phrase("Cantidad", font));
                // The first row is a header and repeats at the top of every page the table spans.
                tableSummary.setHeaderRows(1);
                float[] arrays = {20f, 120f, 350f, 60f};

                tableSummary.setTotalWidth(arrays);
                tableSummary.setLockedWidth(true);

                int k = 1;
                // size is this dispatch's product count, so the progress counter restarts at 1 for
                // each dispatch.
                int size = sp.products.size();

                for (DProducts p : sp.products) {
                    PdfPCell c1 = new PdfPCell(new Phrase(String.valueOf(k), font));
                    c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                    tableSummary.addCell(c1);
                    PdfPCell c2 = new PdfPCell(new Phrase(p.barcode, font));
                    c2.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableSummary.addCell(c2);
                    PdfPCell c3 = new PdfPCell(new Phrase(p.name, font));
                    c3.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableSummary.addCell(c3);
                    PdfPCell c4 = new PdfPCell(new Phrase(p.count.toString(), font));
                    c4.setHorizontalAlignment(Element.ALIGN_CENTER);
                    tableSummary.addCell(c4);

                    // Three values for the typeDocument 2 branch of onProgressUpdate; phase 0
                    // marks the product section.
                    publishProgress(k, size, 0);
                    k++;
                }

                document.add(tableSummary);
                document.add(Chunk.NEWLINE);


            }

            // The order summary starts on a fresh page after the last product table.
            document.newPage();

            Paragraph paragraphL1 = new Paragraph();
            paragraphL1.setAlignment(Element.ALIGN_LEFT);
            paragraphL1.add(new Phrase("Resumen de órdenes: ", font));

            document.add(paragraphL1);
            document.add(Chunk.NEWLINE);

            PdfPTable tableSummary = new PdfPTable(5);


            tableSummary.setHorizontalAlignment(Element.ALIGN_CENTER);

            tableSummary.addCell(new Phrase("Id", font));
            tableSummary.addCell(new Phrase("Orden de Venta", font));
            tableSummary.addCell(new Phrase("Fecha de compra", font));
            tableSummary.addCell(new Phrase("Fecha de aprobada", font));
            tableSummary.addCell(new Phrase("Provincia", font));

            tableSummary.setHeaderRows(1);
            // Column widths add up to 520 points.
            float[] arrays = {60f, 100f, 130f, 130f, 100f};

            tableSummary.setTotalWidth(arrays);
            tableSummary.setLockedWidth(true);

            Integer i = 1;
            for (Object e : items) {
                EOrder order = ((EOrder) e);

                // createJSON returns null for malformed JSON; the BuyDate read below then throws,
                // and the catch turns that into generated = false.
                DeliveryVoucherJSON voucher = createJSON(order.getValeJson());

                PdfPCell c1 = new PdfPCell(new Phrase(String.valueOf(i), font));
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);

                tableSummary.addCell(c1);

                PdfPCell c2 = new PdfPCell(new Phrase(order.getTransationID().toString(), font));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c2);


                PdfPCell c3 = new PdfPCell(new Phrase(voucher.BuyDate, font));
                c3.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c3);

                PdfPCell c4 = new PdfPCell(new Phrase(voucher.AprovalDate, font));

                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c4);


                PdfPCell c5 = new PdfPCell(new Phrase(order.getProvinceName(), font));
                c5.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c5);

                i = i + 1;
            }

            // One cell spanning all five columns closes the table with the order count.
            PdfPCell rcolspan5 = new PdfPCell(new Phrase("Total de órdenes: " + items.size(), font));
            rcolspan5.setColspan(5);
            tableSummary.addCell(rcolspan5);

            document.add(tableSummary);
            document.add(Chunk.NEWLINE);


            Paragraph paragraphL2 = new Paragraph();
            paragraphL2.setAlignment(Element.ALIGN_LEFT);
            paragraphL2.add(new Phrase("Detalles de órdenes: ", font));

            document.add(paragraphL2);
            document.add(Chunk.NEWLINE);


            int k = 1;
            int size = items.size();

            for (Object e : items) {


                EOrder order = ((EOrder) e);

                // A new table per order, so each order's products form their own block under its
                // own heading row.
                PdfPTable tableDetails = new PdfPTable(4);
                PdfPCell rcolspan1 = new PdfPCell(new Phrase("Orden de Venta: " + order.getTransationID(), font));
                rcolspan1.setColspan(2);


                tableDetails.addCell(rcolspan1);

                String address = order.getProvinceName() + ", " + order.getMunicipalityName();
                PdfPCell rcolspan2 = new PdfPCell(new Phrase(address, font));
                rcolspan2.setColspan(4);
                rcolspan2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                tableDetails.addCell(rcolspan2);
                tableDetails.setHorizontalAlignment(Element.ALIGN_CENTER);

                tableDetails.addCell(new Phrase("No.", font));
                tableDetails.addCell(new Phrase("Código. Prod", font));
                tableDetails.addCell(new Phrase("Nombre", font));
                tableDetails.addCell(new Phrase("Cantidad", font));
                // Column widths add up to 570 points.
                float[] a = {30f, 100f, 400f, 40f};
                tableDetails.setTotalWidth(a);
                tableDetails.setLockedWidth(true);

                // The voucher is parsed again here, separately from the summary pass above.
                DeliveryVoucherJSON voucher = createJSON(order.getValeJson());

                for (ProviderProduct pv : voucher.providerProduct) {

                    // y restarts at 1 for each provider block, so numbering can repeat within one
                    // order: two listed products from the first provider and one from the second
                    // are numbered 1, 2, 1.
                    int y = 1;
                    for (Product pd : pv.products) {
                        // Products whose code contains "zalmerel", ignoring case, are left out of the
                        // per-order detail table. The product summaries built by summaryProducts
                        // still count them.
                        if (!pd.ProductCode.toLowerCase().contains("zalmerel")) {
                            tableDetails.addCell(new Phrase(String.valueOf(y), font));
                            tableDetails.addCell(new Phrase(pd.ProductCode, font));
                            tableDetails.addCell(new Phrase(pd.ProductName, font));

                            PdfPCell c4 = new PdfPCell(new Phrase(String.valueOf(pd.Quantity), font));
                            c4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            tableDetails.addCell(c4);

                            y = y + 1;
                        }
                    }


                }

                document.add(tableDetails);
                document.add(Chunk.NEWLINE);

                // Phase 1 reports orders, once per detail table added.
                publishProgress(k, size, 1);

                k++;
            }

            // Closing the document finishes the PDF; it is reached only when every earlier step
            // succeeded.
            document.close();

        } catch (Exception e) {
            Log.e(ExportOrdersListTask.class.getName(), e.toString());
            generated = false;
        } finally {
            closeQuietly(out);
        }

    }

    /**
     * Splits items into groups by getOrderKey and writes one unifiedPDF per group, in order of
     * each key's first appearance.
     */
    private void exportGroupingOrders() {

        // Each map holds exactly one key and its orders; the outer list keeps first-seen order,
        // which a single HashMap would not guarantee.
        List<HashMap<String, List<Object>>> groups = new ArrayList<>();

        for (Object it : items) {
            // Linear search for the map that holds this key, with -1 for a new key; keys A, B, A
            // give groups [A: orders 1 and 3] and [B: order 2].
            Integer i = indexOfGrouping(groups, getOrderKey(((EOrder) it)));

            if (i == -1) {
                HashMap<String, List<Object>> row = new HashMap<>();
                List<Object> ss = new ArrayList<>();
                ss.add(it);
                row.put(getOrderKey((EOrder) it), ss);
                groups.add(row);
            } else {
                String str = getOrderKey((EOrder) it);

                // The list is extended in place, so the group's map already sees the new order.
                List<Object> ss = groups.get(i).get(str);
                ss.add(it);
                groups.get(i).put(str, ss);
            }

        }

        // Each map has one entry, so k2 counts files and runs from 1 to groups.size().
        Integer k2 = 1;
        Integer size2 = groups.size();

        for (HashMap<String, List<Object>> record : groups) {

            for (@SuppressWarnings("rawtypes") Map.Entry pair : record.entrySet()) {

                // Reported before writing, so the subtitle names the document being built; read by
                // the two-value branch of onProgressUpdate.
                publishProgress(k2, size2);

                // A failure inside unifiedPDF is caught there, so the remaining groups are still
                // written.
                unifiedPDF(pair.getKey().toString(), ((List<Object>) pair.getValue()));

                k2++;
            }
        }
    }

    /**
     * Writes the list for one group with the same summary and detail tables as
     * exportUnifiedOrders, limited to that group's orders and with no progress reports of its own.
     */
    private void unifiedPDF(String groupKey, List<Object> value) {

        FileOutputStream out = null;
        try {

            // The key is a yyyy-MM-dd date or a municipality name, used unchanged in the file
            // name; keys are unique across groups, so no two groups share a file.
            File file = new File(path.getAbsolutePath() + File.separator + "Listado_de_ordenes_" + groupKey + ".pdf");

            // Recorded before writing, so a group whose PDF fails still appears in files.
            files.add(file.getAbsolutePath());

            if (file.exists()) {
                file.delete();
            }

            Document document = new Document(PageSize.LETTER, 10, 10, 10, 10);

            out = new FileOutputStream(file);
            PdfWriter.getInstance(document, out);
            document.open();

            Paragraph paragraph = new Paragraph("Listado de Ordenes", font);
            document.add(paragraph);

            String distributorName = distributor.getEmail();
            if (distributor.getName() != null) {

                distributorName = distributor.getName();
            }

            Chunk chunkDistributorName = new Chunk(distributorName, font);

            Paragraph paragraphL0 = new Paragraph();
            paragraphL0.setAlignment(Element.ALIGN_LEFT);
            paragraphL0.add(new Phrase("Distribuidor: ", font));
            paragraphL0.add(chunkDistributorName);

            document.add(paragraphL0);

            Paragraph paragraphL1 = new Paragraph();
            paragraphL1.setAlignment(Element.ALIGN_LEFT);
            paragraphL1.add(new Phrase("Resumen de órdenes: ", font));

            document.add(paragraphL1);
            document.add(Chunk.NEWLINE);

            PdfPTable tableSummary = new PdfPTable(5);


            tableSummary.setHorizontalAlignment(Element.ALIGN_CENTER);

            tableSummary.addCell(new Phrase("Id", font));
            tableSummary.addCell(new Phrase("Orden de Venta", font));
            tableSummary.addCell(new Phrase("Fecha de compra", font));
            tableSummary.addCell(new Phrase("Fecha de aprobada", font));
            tableSummary.addCell(new Phrase("Provincia", font));
            tableSummary.setHeaderRows(1);

            float[] arrays = {60f, 100f, 130f, 130f, 100f};
            tableSummary.setTotalWidth(arrays);
            tableSummary.setLockedWidth(true);

            int k1 = 1;
            for (Object e : value) {

                EOrder order = ((EOrder) e);

                DeliveryVoucherJSON voucher = createJSON(order.getValeJson());

                PdfPCell c1 = new PdfPCell(new Phrase(String.valueOf(k1), font));
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c1);
                PdfPCell c2 = new PdfPCell(new Phrase(order.getTransationID().toString(), font));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c2);
                PdfPCell c3 = new PdfPCell(new Phrase(voucher.BuyDate, font));
                c3.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c3);
                PdfPCell c4 = new PdfPCell(new Phrase(voucher.AprovalDate, font));
                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c4);
                PdfPCell c5 = new PdfPCell(new Phrase(order.getProvinceName(), font));
                c5.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c5);
                k1++;

            }

            // The total counts only this group's orders.
            PdfPCell rcolspan5 = new PdfPCell(new Phrase("Total de órdenes: " + value.size(), font));
            rcolspan5.setColspan(5);
            tableSummary.addCell(rcolspan5);


            document.add(tableSummary);
            document.add(Chunk.NEWLINE);

            Paragraph paragraphL2 = new Paragraph();
            paragraphL2.setAlignment(Element.ALIGN_LEFT);
            paragraphL2.add(new Phrase("Detalles de órdenes: ", font));

            document.add(paragraphL2);
            document.add(Chunk.NEWLINE);

            for (Object e : value) {

                EOrder order = ((EOrder) e);

                PdfPTable tableDetails = new PdfPTable(4);
                PdfPCell rcolspan1 = new PdfPCell(new Phrase("Orden de Venta: " + order.getTransationID(), font));
                rcolspan1.setColspan(2);


                tableDetails.addCell(rcolspan1);

                String address = order.getProvinceName() + ", " + order.getMunicipalityName();
                PdfPCell rcolspan2 = new PdfPCell(new Phrase(address, font));
                rcolspan2.setColspan(4);
                rcolspan2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                tableDetails.addCell(rcolspan2);
                tableDetails.setHorizontalAlignment(Element.ALIGN_CENTER);

                tableDetails.addCell(new Phrase("No.", font));
                tableDetails.addCell(new Phrase("Código. Prod", font));
                tableDetails.addCell(new Phrase("Nombre", font));
                tableDetails.addCell(new Phrase("Cantidad", font));
                float[] a = {30f, 100f, 400f, 40f};
                tableDetails.setTotalWidth(a);
                tableDetails.setLockedWidth(true);

                DeliveryVoucherJSON voucher = createJSON(order.getValeJson());

                for (ProviderProduct pv : voucher.providerProduct) {

                    // Numbering restarts per provider block here too.
                    int y = 1;
                    for (Product pd : pv.products) {
                        // Same exclusion of codes containing "zalmerel" as in the combined
                        // export's detail tables.
                        if (!pd.ProductCode.toLowerCase().contains("zalmerel")) {
                            tableDetails.addCell(new Phrase(String.valueOf(y), font));
                            tableDetails.addCell(new Phrase(pd.ProductCode, font));
                            tableDetails.addCell(new Phrase(pd.ProductName, font));

                            PdfPCell c4 = new PdfPCell(new Phrase(String.valueOf(pd.Quantity), font));
                            c4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            tableDetails.addCell(c4);

                            y = y + 1;
                        }
                    }
                }

                document.add(tableDetails);
                document.add(Chunk.NEWLINE);
            }
            document.close();
        } catch (Exception e) {
            Log.e(ExportOrdersListTask.class.getName(), e.toString());
            generated = false;
        } finally {
            closeQuietly(out);
        }

    }

    /**
     * Dashed variant of the dotted separator: draw replaces the dot pattern with a dash length,
     * the inherited gap and a phase offset.
     */
    class CustomDashedLineSeparator extends DottedLineSeparator {
        /**
         * Default dash length in points, used until setDash is called.
         */
        protected float dash = 5;
        /**
         * Default offset into the dash pattern where the line starts.
         */
        protected float phase = 2.5f;

        public float getDash() {
            return dash;
        }

        public float getPhase() {
            return phase;
        }

        public void setDash(float dash) {
            this.dash = dash;
        }

        public void setPhase(float phase) {
            this.phase = phase;
        }

        /**
         * iText calls this with the line's box and baseline y; saving and restoring the graphics
         * state keeps the dash pattern and width from applying to later content.
         */
        public void draw(PdfContentByte canvas, float llx, float lly, float urx, float ury, float y) {
            canvas.saveState();
            canvas.setLineWidth(lineWidth);
            // With dash 1, gap 2 and phase 2.5, strokes are 1 point long every 3 points, with the
            // pattern shifted by 2.5.
            canvas.setLineDash(dash, gap, phase);
            drawLine(canvas, llx, urx, y);
            canvas.restoreState();
        }
    }

    /**
     * Loaded once in the constructor and shared by every PDF this task writes.
     */
    private BaseFont familyFont;
    /**
     * Shared by almost every Phrase and Paragraph; only create takes its own font.
     */
    private Font font;

    /**
     * Grouping key for exportGroupingOrders and the file name suffix of unifiedPDF.
     */
    private String getOrderKey(EOrder entity) {
        if (groupOption == 0) {
            // Day precision, so orders shipped at different times on the same day share a key.
            return DateFormat.format("yyyy-MM-dd", entity.getShipping()).toString();
        } else if (groupOption == 1) {
            return DateFormat.format("yyyy-MM-dd", entity.getDispatch()).toString();
        } else {
            return entity.getMunicipalityName();
        }
    }

    /**
     * Returns the index of the first map that contains field, or -1; exportGroupingOrders uses it
     * to choose between starting and extending a group.
     */
    private Integer indexOfGrouping(List<HashMap<String, List<Object>>> a, String field) {

        Integer index = -1;
        for (int i = 0; i < a.size(); i++) {

            if (a.get(i).containsKey(field)) {
                index = i;
                break;
            }

        }
        return index;
    }

    /**
     * Builds one summary per dispatch id, in order of first appearance. The first order of a
     * dispatch copies its products, merging repeated codes inside that order. Every later order
     * of the same dispatch is merged by product code: a new code
     * is appended, and an existing code has its quantity added. For example, if the first order
     * has X×2 and a later order has X×3 and Y×1, the summary shows X=5 and Y=1.
     */
    private List<DSummaryProduct> summaryProducts() {

        List<DSummaryProduct> sp = new ArrayList<>();

        for (Object e : items) {
            EOrder entity = ((EOrder) e);
            // The dispatch id is narrowed to int, and the boxed argument selects the Integer
            // overload of indexOf.
            int ix = indexOf(sp, entity.getIdDispatch().intValue());
            if (ix == -1) {
                DSummaryProduct dsp = new DSummaryProduct();
                dsp.idDispatch = entity.getIdDispatch().intValue();
                // Distributor id and delivery date come from the first order of each dispatch;
                // later orders do not change them.
                dsp.idDistributor = entity.getDistributor().getDistributor().intValue();
                dsp.deliveryDate = entity.getShipping();
                dsp.products.addAll(createProducts(entity));
                sp.add(dsp);
            } else {
                // Later orders are parsed here and merged into the existing list rather than
                // through createProducts.
                DeliveryVoucherJSON json = createJSON(entity.getValeJson());

                for (ProviderProduct pv : json.providerProduct) {

                    for (Product p : pv.products) {
                        int i = indexOf(sp.get(ix).products, p.ProductCode);
                        if (i == -1) {
                            DProducts d = new DProducts();
                            d.barcode = p.ProductCode;
                            d.name = p.ProductName;
                            d.count = p.Quantity.intValue();
                            sp.get(ix).products.add(d);
                        } else {
                            DProducts d = sp.get(ix).products.get(i);
                            d.count = d.count + p.Quantity.intValue();
                        }
                    }
                }
            }
        }
        return sp;
    }

    /**
     * Linear scan by exact, case-sensitive barcode; setting i to size ends the loop at the first
     * match.
     */
    private int indexOf(List<DProducts> p, String barcode) {

        int ix = -1;

        for (int i = 0; i < p.size(); i++) {
            if (p.get(i).barcode.equals(barcode)) {
                ix = i;
                i = p.size();
            }
        }
        return ix;
    }

    /**
     * Flattens one order's products across all providers, merging repeated codes: X×2 from one
     * provider and X×1 from another give one X with count 3. Unlike the detail tables, nothing is
     * left out here.
     */
    private List<DProducts> createProducts(EOrder e) {

        List<DProducts> p = new ArrayList<>();

        DeliveryVoucherJSON json = createJSON(e.getValeJson());

        for (ProviderProduct pv : json.providerProduct) {

            for (Product x : pv.products) {
                int i = indexOf(p, x.ProductCode);
                if (i != -1) {
                    p.get(i).count = p.get(i).count + x.Quantity.intValue();
                    continue;
                }
                DProducts dp = new DProducts();
                dp.barcode = x.ProductCode;
                dp.name = x.ProductName;
                dp.count = x.Quantity.intValue();
                p.add(dp);
            }
        }
        return p;
    }

    /**
     * Linear scan by dispatch id with value equality on Integer; setting i to size ends the loop
     * at the first match.
     */
    private int indexOf(List<DSummaryProduct> s, Integer idDispatch) {

        int ix = -1;

        for (int i = 0; i < s.size(); i++) {
            if (s.get(i).idDispatch.equals(idDispatch)) {
                ix = i;
                i = s.size();
            }
        }
        return ix;
    }

    /**
     * Parses a voucher with a new Gson each call; malformed JSON is caught and yields null, and
     * callers then fail on their first field access.
     */
    private DeliveryVoucherJSON createJSON(String body) {
        Gson gson = new Gson();
        Type type = new TypeToken<DeliveryVoucherJSON>() {
        }.getType();
        try {
            DeliveryVoucherJSON json = gson.fromJson(body, type);
            return json;
        } catch (JsonSyntaxException ex) {

        }
        return null;
    }

    /**
     * Products-only PDF with the same per-dispatch tables as the first section of the combined
     * export, but always printing the dispatch number, never the distributor name, and publishing
     * no progress.
     */
    private void exportSummaryProducts() {

        FileOutputStream out = null;
        try {

            // Named after the email with two fixed domain suffixes removed rather than after the
            // date, so each run replaces that distributor's previous summary.
            File file = new File(path.getAbsolutePath() + File.separator + "Resumen_de_productos_" + distributor.getEmail().replace("@distributor.example", "").replace("@gmail.com", "") + ".pdf");
            files.add(file.getAbsolutePath());
            if (file.exists()) {
                file.delete();
            }

            Document document = new Document(PageSize.LETTER, 10, 10, 10, 10);

            out = new FileOutputStream(file);
            PdfWriter.getInstance(document, out);
            document.open();

            Paragraph paragraph = new Paragraph("Resumen de productos", font);
            document.add(paragraph);

            for (DSummaryProduct sp : summaryProducts()) {

                // Each dispatch block is dated with the shipping date of its first order.
                Paragraph paragraphL6 = new Paragraph("Fecha: " + DateFormat.format("dd/MM/yyyy", sp.deliveryDate), font);
                document.add(paragraphL6);
                Paragraph paragraphL7 = new Paragraph("Distribuidor No: " + sp.idDistributor, font);
                document.add(paragraphL7);
                Paragraph paragraphL8 = new Paragraph("Despacho No: " + sp.idDispatch, font);
                document.add(paragraphL8);

                document.add(Chunk.NEWLINE);

                PdfPTable tableSummary = new PdfPTable(4);
                tableSummary.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(new Phrase("No.", font));
                tableSummary.addCell(new Phrase("Codigo", font));
                tableSummary.addCell(new Phrase("Nombre", font));
                tableSummary.addCell(new Phrase("Cantidad", font));
                tableSummary.setHeaderRows(1);
                float[] arrays = {20f, 120f, 350f, 60f};

                tableSummary.setTotalWidth(arrays);
                tableSummary.setLockedWidth(true);

                int k = 1;
                for (DProducts p : sp.products) {
                    PdfPCell c1 = new PdfPCell(new Phrase(String.valueOf(k), font));
                    c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                    tableSummary.addCell(c1);
                    PdfPCell c2 = new PdfPCell(new Phrase(p.barcode, font));
                    c2.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableSummary.addCell(c2);
                    PdfPCell c3 = new PdfPCell(new Phrase(p.name, font));
                    c3.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableSummary.addCell(c3);
                    PdfPCell c4 = new PdfPCell(new Phrase(p.count.toString(), font));
                    c4.setHorizontalAlignment(Element.ALIGN_CENTER);
                    tableSummary.addCell(c4);
                    k++;
                }

                document.add(tableSummary);
                document.add(Chunk.NEWLINE);
            }

            document.close();

        } catch (Exception e) {
            Log.e(ExportOrdersListTask.class.getName(), e.toString());
            generated = false;
        } finally {
            closeQuietly(out);
        }

    }

    /**
     * One dated PDF listing all items: a summary table, then a detail table per order, reporting
     * phase 0 for each summary row and phase 1 for each detail table.
     */
    private void exportUnifiedOrders() {

        FileOutputStream out = null;
        try {

            // Same-day exports share this name and replace each other.
            File file = new File(path.getAbsolutePath() + File.separator + "Listado_de_ordenes_" + DateFormat.format("dd_MM_yyyy", new Date()) + ".pdf");
            files.add(file.getAbsolutePath());
            if (file.exists()) {
                file.delete();
            }

            Document document = new Document(PageSize.LETTER, 10, 10, 10, 10);

            out = new FileOutputStream(file);
            PdfWriter.getInstance(document, out);
            document.open();

            Paragraph paragraph = new Paragraph("Listado de Ordenes", font);
            document.add(paragraph);

            String distributorName = distributor.getEmail();
            if (distributor.getName() != null) {

                distributorName = distributor.getName();
            }

            Chunk chunkDistributorName = new Chunk(distributorName, font);

            Paragraph paragraphL0 = new Paragraph();
            paragraphL0.setAlignment(Element.ALIGN_LEFT);
            paragraphL0.add(new Phrase("Distribuidor: ", font));
            paragraphL0.add(chunkDistributorName);

            document.add(paragraphL0);

            Paragraph paragraphL1 = new Paragraph();
            paragraphL1.setAlignment(Element.ALIGN_LEFT);
            paragraphL1.add(new Phrase("Resumen de órdenes: ", font));

            document.add(paragraphL1);
            document.add(Chunk.NEWLINE);

            PdfPTable tableSummary = new PdfPTable(5);


            tableSummary.setHorizontalAlignment(Element.ALIGN_CENTER);

            tableSummary.addCell(new Phrase("Id", font));
            tableSummary.addCell(new Phrase("Orden de Venta", font));
            tableSummary.addCell(new Phrase("Fecha de compra", font));
            tableSummary.addCell(new Phrase("Fecha de aprobada", font));
            tableSummary.addCell(new Phrase("Provincia", font));
            tableSummary.setHeaderRows(1);

            float[] arrays = {60f, 100f, 130f, 130f, 100f};
            tableSummary.setTotalWidth(arrays);
            tableSummary.setLockedWidth(true);

            Integer k1 = 1;

            for (Object e : items) {

                EOrder order = ((EOrder) e);

                DeliveryVoucherJSON voucher = createJSON(order.getValeJson());

                PdfPCell c1 = new PdfPCell(new Phrase(String.valueOf(k1), font));
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c1);
                PdfPCell c2 = new PdfPCell(new Phrase(order.getTransationID().toString(), font));
                c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c2);
                PdfPCell c3 = new PdfPCell(new Phrase(voucher.BuyDate, font));
                c3.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c3);
                PdfPCell c4 = new PdfPCell(new Phrase(voucher.AprovalDate, font));
                c4.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c4);
                PdfPCell c5 = new PdfPCell(new Phrase(order.getProvinceName(), font));
                c5.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableSummary.addCell(c5);

                // Two values, read by the typeDocument 1 branch of onProgressUpdate.
                publishProgress(k1, 0);

                k1++;

            }

            PdfPCell rcolspan5 = new PdfPCell(new Phrase("Total de órdenes: " + items.size(), font));
            rcolspan5.setColspan(5);
            tableSummary.addCell(rcolspan5);


            document.add(tableSummary);
            document.add(Chunk.NEWLINE);

            Paragraph paragraphL2 = new Paragraph();
            paragraphL2.setAlignment(Element.ALIGN_LEFT);
            paragraphL2.add(new Phrase("Detalles de órdenes: ", font));

            document.add(paragraphL2);
            document.add(Chunk.NEWLINE);


            int k = 1;
            for (Object e : items) {

                EOrder order = ((EOrder) e);

                PdfPTable tableDetails = new PdfPTable(4);
                PdfPCell rcolspan1 = new PdfPCell(new Phrase("Orden de Venta: " + order.getTransationID(), font));
                rcolspan1.setColspan(2);

                tableDetails.addCell(rcolspan1);

                String address = order.getProvinceName() + ", " + order.getMunicipalityName();
                PdfPCell rcolspan2 = new PdfPCell(new Phrase(address, font));
                rcolspan2.setColspan(4);

                rcolspan2.setHorizontalAlignment(Element.ALIGN_RIGHT);

                tableDetails.addCell(rcolspan2);
                tableDetails.setHorizontalAlignment(Element.ALIGN_CENTER);

                tableDetails.addCell(new Phrase("No.", font));
                tableDetails.addCell(new Phrase("Código. Prod", font));
                tableDetails.addCell(new Phrase("Nombre", font));
                tableDetails.addCell(new Phrase("Cantidad", font));
                float[] a = {30f, 100f, 400f, 40f};
                tableDetails.setTotalWidth(a);
                tableDetails.setLockedWidth(true);

                DeliveryVoucherJSON voucher = createJSON(order.getValeJson());

                for (ProviderProduct pv : voucher.providerProduct) {

                    int y = 1;
                    for (Product pd : pv.products) {
                        if (!pd.ProductCode.toLowerCase().contains("zalmerel")) {
                            tableDetails.addCell(new Phrase(String.valueOf(y), font));
                            tableDetails.addCell(new Phrase(pd.ProductCode, font));
                            tableDetails.addCell(new Phrase(pd.ProductName, font));

                            PdfPCell c4 = new PdfPCell(new Phrase(String.valueOf(pd.Quantity), font));
                            c4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            tableDetails.addCell(c4);

                            y = y + 1;
                        }
                    }
                }

                document.add(tableDetails);
                document.add(Chunk.NEWLINE);

                // Phase 1 marks the detail section, counted against items.size().
                publishProgress(k, 1);

                k++;
            }

            document.close();

        } catch (Exception e) {
            Log.e(ExportOrdersListTask.class.getName(), e.toString());
            generated = false;
        } finally {
            closeQuietly(out);
        }

    }

    /**
     * For example (1, 2, .2) gives 1-point dashes separated by 2-point gaps on a 0.2-point line.
     */
    private CustomDashedLineSeparator createDashedLineSeparator(Float dash, Float gap, Float width) {
        CustomDashedLineSeparator sp = new CustomDashedLineSeparator();
        sp.setDash(dash);
        sp.setGap(gap);
        sp.setLineWidth(width);
        return sp;
    }

    /**
     * Solid separator whose only setting is the line width.
     */
    private LineSeparator createLineSeparator(Float width) {
        LineSeparator lineSeparator = new LineSeparator();
        lineSeparator.setLineWidth(width);
        return lineSeparator;
    }

    /**
     * Borderless cell with no padding holding the text in the shared font; when lineSeparator is
     * true, a dashed separator chunk follows the text.
     */
    private PdfPCell createCell(String text, Boolean lineSeparator) {
        Phrase phrase = new Phrase(text, font);
        if (lineSeparator) {
            phrase.add(new Chunk(createDashedLineSeparator(1f, 2f, .2f)));
        }

        PdfPCell cell = new PdfPCell(phrase);
        cell.setPadding(0);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    /**
     * Centered cell with a background color and the font passed in, which shadows the shared font
     * field.
     */
    private PdfPCell create(String text, BaseColor baseColor, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(text, font));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(baseColor);
        return cell;
    }

    /**
     * Absolute paths of every PDF an exporter started, in order, including any whose writing
     * failed.
     */
    private java.util.List<java.lang.String> files;

    /**
     * Result contract: isFinish is the generated flag, path the output folder and files the
     * collected paths.
     */
    public interface IGeneratePDF {
        void onFinish(Boolean isFinish, String path, List<String> files);
    }

    @Override
    protected void onPostExecute(Boolean isF) {

        // The callback reports whether every export was written.
        if (callback != null) {
            // path was set in doInBackground and includes the dispatch subfolder when isDispatch
            // is true.
            callback.onFinish(isF, path.getAbsolutePath(), files);
        }

    }
}
