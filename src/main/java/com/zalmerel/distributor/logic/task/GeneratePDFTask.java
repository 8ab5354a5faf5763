/*
 * Writes a timestamp-named A4 PDF listing payment operations into the DistributorSM23 folder on
 * external storage, then reports its path through IGeneratePDF. Each item is a map read by the
 * keys paymentFinal, paymentAmount, paymentReview, paymentDate and serviceOrder. Items that carry
 * service orders get a nested table beneath their row. doInBackground sets fullPath, which
 * onPostExecute hands to the callback, and resets it to an empty string after a failure.
 */
package com.zalmerel.distributor.logic.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.zalmerel.distributor.persistence.entities.EServiceOrder;
import com.zalmerel.distributor.view.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GeneratePDFTask extends AsyncTask<String, Integer, Boolean> {

    private String fullPath;
    private IGeneratePDF callback;
    private Context context;
    /**
     * One map per table row; the first entry is read only for paymentFinal.
     */
    private List<HashMap<String, Object>> items;
    private String title;
    private File path;

    public GeneratePDFTask(Context aContext, IGeneratePDF callback, List<HashMap<String, Object>> items, String title) {
        this.callback = callback;
        this.context = aContext;
        this.items = items;
        this.title = title;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected Boolean doInBackground(String... params) {
        // A timestamp to the second is used as the file name, so two runs in the same second write
        // to the same file.
        String date = DateFormat.format("dd_MM_yyyy_HH_mm_ss", new Date()).toString();
        path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DistributorSM23");
        Log.e(GeneratePDFTask.class.getName(), "Folder: " + path.getAbsolutePath());
        if (!path.exists()) {
            path.mkdirs();
        }
        Document document = null;
        try {
            File file = new File(path.getAbsolutePath() + File.separator + date + ".pdf");
            Log.e(GeneratePDFTask.class.getName(), "File: " + path.getAbsolutePath());

            // Set before writing so the catch block can delete a partial file.
            this.fullPath = file.getAbsolutePath();

            Font boldFontTitle = new Font(Font.FontFamily.TIMES_ROMAN, 18,
                    Font.BOLD);
            Font boldFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
                    Font.BOLD);
            Font notBoldFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
                    Font.NORMAL);

            // A4 page with 10-point margins on every side.
            document = new Document(PageSize.A4, 10, 10, 10, 10);
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();

            document.add(new Paragraph("Listado de operaciones", boldFontTitle));

            document.add(new Paragraph(this.title, boldFontTitle));

            document.add(Chunk.NEWLINE);

            // Five columns share the full page width; the default cell alignment centers every
            // plain text cell added through addCell(String).
            PdfPTable table = new PdfPTable(5);
            table.setWidthPercentage(100);
            table.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

            table.addCell(new Phrase("No.", boldFont));
            table.addCell(new Phrase("Operación", boldFont));
            table.addCell(new Phrase("Final", boldFont));
            table.addCell(new Phrase("Comentario", boldFont));
            table.addCell(new Phrase("Fecha", boldFont));

            // The header row repeats on each page the table spans.
            table.setHeaderRows(1);
            Double total = 0.0;

            for (int i = 0; i < items.size(); i++) {

                // Row numbers are one-based.
                table.addCell(String.valueOf(i + 1));
                // The first item fills only the Final column; Operation and Date show a dash and
                // Comment stays blank.
                if (i == 0) {
                    table.addCell("-");
                    // The amount is parsed from the value's text, so any value whose toString is a
                    // number works; a missing key throws and ends in the catch.
                    table.addCell("$" + Utils.getFormatDouble(Double.valueOf(items.get(i).get("paymentFinal").toString())));
                    table.addCell("");
                    table.addCell("-");
                } else {
                    table.addCell("$" + Utils.getFormatDouble(Double.valueOf(items.get(i).get("paymentAmount").toString())));
                    table.addCell("$" + Utils.getFormatDouble(Double.valueOf(items.get(i).get("paymentFinal").toString())));
                    // A null review leaves the Comment cell empty.
                    table.addCell((items.get(i).get("paymentReview") == null) ? "" : items.get(i).get("paymentReview").toString());
                    // The stored value must be a Date, since it is cast before formatting.
                    String dateFormat = DateFormat.format("dd/MM/yyyy HH:mm:ss", (Date) items.get(i).get("paymentDate")).toString();
                    table.addCell(dateFormat);

                    //  -> agregar detalle a la operacion.
                    List<EServiceOrder> services = (List<EServiceOrder>) items.get(i).get("serviceOrder");

                    // Items without a serviceOrder entry get no detail table.
                    if (services != null) {
                        PdfPTable table2 = new PdfPTable(5);
                        table2.setWidthPercentage(100);
                        table2.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

                        // The detail table gets a gray header with Id. in the first column and
                        // four blank headers.
                        table2.addCell(create("Id.", BaseColor.GRAY, boldFont));
                        table2.addCell(create("", BaseColor.GRAY, boldFont));
                        table2.addCell(create("", BaseColor.GRAY, boldFont));
                        table2.addCell(create("", BaseColor.GRAY, boldFont));
                        table2.addCell(create("", BaseColor.GRAY, boldFont));

                        for (int j = 0; j < services.size(); j++) {
                            table2.addCell(String.valueOf(services.get(j).getFldRemittanceID()));
                            table2.addCell("");
                            // The third column shows total minus fee, for example 100 and 5 give
                            // 95, formatted by Utils.getFormatDouble after "$ ".
                            table2.addCell("$ " + Utils.getFormatDouble(services.get(j).getFulltotalcuc() - services.get(j).getFldFee()));
                            table2.addCell("");
                            table2.addCell("");
                        }

                        // A blank five-cell row closes each detail table.
                        table2.addCell(" ");
                        table2.addCell(" ");
                        table2.addCell(" ");
                        table2.addCell(" ");
                        table2.addCell(" ");

                        // Wrapping the nested table in a cell spanning all five columns places it
                        // as a full-width row right under its operation.
                        PdfPCell cell = new PdfPCell(table2);
                        cell.setColspan(5);
                        table.addCell(cell);
                    }
                }
            }

            document.add(table);

            document.add(Chunk.NEWLINE);

            document.close();

            return true;
        } catch (Exception ex) {
            Log.e(GeneratePDFTask.class.getName(), ex.toString());
            // Only an opened document leaves a file behind, so only then is it closed and the
            // partial file deleted.
            if (document != null && document.isOpen()) {
                try {
                    document.close();
                } catch (Exception closeEx) {
                    Log.e(GeneratePDFTask.class.getName(), closeEx.toString());
                }
                new File(this.fullPath).delete();
            }
            // An empty path tells the callback that no file exists.
            this.fullPath = "";
            return false;
        }
    }

    /**
     * Returns a centered cell with the given background color and font.
     */
    private PdfPCell create(String text, BaseColor color, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(text, font));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(color);
        return cell;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            // fullPath is empty here after a failure.
            callback.onFinish(true, this.fullPath);
        }
    }

    public interface IGeneratePDF {
        void onFinish(Boolean generated, String path);
    }
}
