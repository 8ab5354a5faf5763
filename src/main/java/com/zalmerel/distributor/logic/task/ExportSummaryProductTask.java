/*
 * Produces a per-dispatch product summary PDF on external storage and hands the result to an
 * IGeneratePDF callback. Built with a ready DResultSummary, it prints that summary directly. Built
 * with a list of EOrder, it first decodes each order's voucher JSON with Gson and merges
 * quantities by dispatch and product id into a new DResultSummary. doInBackground must set path
 * before either route writes, because exportProductSummary builds the file name from it. The
 * generated flag and files list that export fills are what onPostExecute reports.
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
import com.zalmerel.distributor.persistence.domain.DResultSummary;
import com.zalmerel.distributor.persistence.domain.DSummary;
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
import java.util.List;

public class ExportSummaryProductTask extends AsyncTask<String, Integer, Boolean> {

    private IDistributor distributor;
    private DResultSummary resultSummary;
    private File path;
    private Integer idDispatch;
    private IGeneratePDF callback;
    private BaseFont familyFont;
    private Font font;
    /**
     * Point size shared by every text element written through font.
     */
    private float fontSize = 7.0f;
    private ProgressBarDialog progressBar;
    /**
     * Absolute paths of the PDFs this task tried to write; each is appended before writing begins.
     */
    private List<String> files;
    /**
     * Selects the route in doInBackground: 1 prints the given resultSummary, 2 builds one from
     * orders.
     */
    private Integer type;
    private List<EOrder> orders;
    /**
     * Starts true and is cleared only by the catch in exportProductSummary.
     */
    private boolean generated = true;

    public ExportSummaryProductTask(IDistributor distributor, ProgressBarDialog progressBar, DResultSummary resultSummary, Integer idDispatch, IGeneratePDF callback) {
        this.distributor = distributor;
        this.resultSummary = resultSummary;
        this.idDispatch = idDispatch;
        this.callback = callback;
        this.progressBar = progressBar;
        this.files = new ArrayList<>();
        this.type = 1;
        try {
            // Courier in the CP1252 encoding, not embedded; if creation fails, both familyFont and
            // font stay null and the error is only printed.
            this.familyFont = BaseFont.createFont(BaseFont.COURIER, BaseFont.CP1252, false);
            font = new Font(familyFont, fontSize, Font.NORMAL, BaseColor.BLACK);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ExportSummaryProductTask(IDistributor distributor, ProgressBarDialog progressBar, List<EOrder> orders, IGeneratePDF callback) {
        this.distributor = distributor;
        this.callback = callback;
        this.progressBar = progressBar;
        this.files = new ArrayList<>();
        this.orders = orders;
        // idDispatch stays null on this route, so the PDF gets the name without a dispatch number.
        this.type = 2;
        try {
            this.familyFont = BaseFont.createFont(BaseFont.COURIER, BaseFont.CP1252, false);
            font = new Font(familyFont, fontSize, Font.NORMAL, BaseColor.BLACK);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups orders by dispatch id. The first order of a dispatch creates a DSummary stamped with
     * the distributor and that order's shipping date, and later orders of the same dispatch only
     * add or sum products. Example: two orders of dispatch 7, each holding product 12 with
     * quantity 3, give one row for product 12 with count 6.
     */
    private void preparedProductSummary() {

        List<DSummary> elements = new ArrayList<>();
        Integer indexDispatch;
        Integer indexProducts;

        for (EOrder order : orders) {
            indexDispatch = indexOfDispatch(elements, order.getIdDispatch());
            if (indexDispatch == -1) {
                DSummary ss = new DSummary();
                ss.IdDispatch = order.getIdDispatch();
                ss.IdDistributor = distributor.getDistributor();
                ss.PlanDelivClient = order.getShippingClient();
                ss.Products = new ArrayList<>();
                // createJSON returns null on malformed JSON; such an order is skipped.
                DeliveryVoucherJSON json = createJSON(order.getValeJson());
                // Because continue comes before elements.add, the dispatch is not recorded either,
                // so the next order of that dispatch takes this branch again and supplies the
                // date.
                if (json == null) {
                    continue;
                }
                for (ProviderProduct pp : json.providerProduct) {
                    for (Product p : pp.products) {
                        indexProducts = indexOfProduct(ss.Products, p.ProductId);
                        if (indexProducts != -1) {
                            // Quantity is read through its string form, so it must print as a
                            // whole number such as 3; a form like 3.0 would not parse.
                            ss.Products.get(indexProducts).count += Integer.valueOf(p.Quantity.toString());
                            continue;
                        }
                        DProducts dp = new DProducts();
                        dp.name = p.ProductName;
                        dp.barcode = p.ProductCode;
                        dp.count = Integer.valueOf(p.Quantity.toString());
                        dp.productId = p.ProductId;
                        // A product repeated inside that one voucher is merged above.
                        ss.Products.add(dp);
                    }
                }
                elements.add(ss);
            } else {
                DeliveryVoucherJSON json = createJSON(order.getValeJson());
                if (json == null) {
                    continue;
                }
                for (ProviderProduct pp : json.providerProduct) {
                    for (Product p : pp.products) {
                        // Same merge as the first branch, but into the summary found for this
                        // dispatch; the date and distributor stay as set by its first order.
                        indexProducts = indexOfProduct(elements.get(indexDispatch).getProducts(), p.ProductId);
                        if (indexProducts == -1) {
                            DProducts dp = new DProducts();
                            dp.name = p.ProductName;
                            dp.barcode = p.ProductCode;
                            dp.count = Integer.valueOf(p.Quantity.toString());
                            dp.productId = p.ProductId;
                            elements.get(indexDispatch).Products.add(dp);
                        } else {
                            DProducts products = elements.get(indexDispatch).Products.get(indexProducts);
                            products.count += Integer.valueOf(p.Quantity.toString());
                        }
                    }
                }
            }
        }
        // The rebuilt summary replaces any earlier one, carries code 200 and an empty message, and
        // is written at once.
        resultSummary = new DResultSummary();
        resultSummary.error_code = 200;
        resultSummary.error_message = "";
        resultSummary.summary = elements;
        exportProductSummary();
    }

    /**
     * Linear search by product id; setting i to the size ends the loop at the first match, so the
     * earliest index is returned, or -1 when absent.
     */
    private Integer indexOfProduct(List<DProducts> products, Integer productId) {
        Integer index = -1;
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).productId.equals(productId)) {
                index = i;
                i = products.size();
            }
        }
        return index;
    }

    /**
     * Same first-match search as indexOfProduct, comparing each stored dispatch id with the given
     * Long.
     */
    private Integer indexOfDispatch(List<DSummary> summary, Long dispatchId) {
        Integer index = -1;
        for (int i = 0; i < summary.size(); i++) {
            if (summary.get(i).IdDispatch.equals(dispatchId)) {
                index = i;
                i = summary.size();
            }
        }
        return index;
    }

    /**
     * Writes one PDF into path, which doInBackground must set first. Any failure is logged and
     * reported as not generated, yet the path is still added to files.
     */
    private void exportProductSummary() {
        FileOutputStream out = null;
        try {
            File file;
            // The order route never sets idDispatch, so it always writes the file without a
            // number.
            if (idDispatch == null) {
                file = new File(path.getAbsolutePath() + File.separator + "Resumen_de_productos.pdf");
            } else {
                file = new File(path.getAbsolutePath() + File.separator + "Resumen_de_productos_#" + idDispatch + ".pdf");
            }
            // Recorded before any write, so the path appears in files even if a later step throws.
            files.add(file.getAbsolutePath());
            // An older file of the same name is removed before the new stream opens.
            if (file.exists()) {
                file.delete();
            }
            // Letter page with 10-point margins on every side.
            Document document = new Document(PageSize.LETTER, 10, 10, 10, 10);
            out = new FileOutputStream(file);
            PdfWriter.getInstance(document, out);
            document.open();

            document.add(new Paragraph("Resumen de productos", font));

            // Each dispatch gets its own header lines and table, one after another in the same
            // document.
            for (DSummary summary : resultSummary.summary) {
                // The date line is left out when the summary has no planned delivery date.
                if (summary.PlanDelivClient != null) {
                    document.add(new Paragraph("Fecha: " + DateFormat.format("dd/MM/yyyy", summary.PlanDelivClient), font));
                }
                document.add(new Paragraph("Distribuidor No: " + summary.IdDistributor, font));
                document.add(new Paragraph("Despacho No: " + summary.IdDispatch, font));

                document.add(Chunk.NEWLINE);

                PdfPTable tableSummary = new PdfPTable(4);
                tableSummary.setHorizontalAlignment(Element.ALIGN_CENTER);

                tableSummary.addCell(new Phrase("No.", font));
                tableSummary.addCell(new Phrase("Codigo", font));
                tableSummary.addCell(new Phrase("Nombre", font));
                tableSummary.addCell(new Phrase("Cantidad", font));
                // The first row is repeated at the top of each page the table spans.
                tableSummary.setHeaderRows(1);

                // The fixed widths add up to 550 points, which fits in the 592 points left between
                // the margins of a 612-point-wide Letter page; setLockedWidth makes iText use them
                // as given.
                float[] columnWidths = new float[]{20, 120, 350, 60};
                tableSummary.setTotalWidth(columnWidths);
                tableSummary.setLockedWidth(true);

                PdfPCell c1;
                PdfPCell c2;
                PdfPCell c3;
                PdfPCell c4;

                // Row numbers restart at 1 for each dispatch.
                int k = 1;

                for (DProducts p : summary.getProducts()) {
                    c1 = new PdfPCell(new Phrase(String.valueOf(k), font));
                    c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                    tableSummary.addCell(c1);

                    c2 = new PdfPCell(new Phrase(p.barcode, font));
                    c2.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableSummary.addCell(c2);

                    c3 = new PdfPCell(new Phrase(p.name, font));
                    c3.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableSummary.addCell(c3);

                    c4 = new PdfPCell(new Phrase(p.count.toString(), font));
                    c4.setHorizontalAlignment(Element.ALIGN_CENTER);
                    tableSummary.addCell(c4);

                    k++;

                }
                document.add(tableSummary);

                document.add(Chunk.NEWLINE);

            }
            // Closing finishes the PDF; when an exception skips this, the stream is still closed
            // in the finally block.
            document.close();
        } catch (Exception ex) {
            Log.e(ExportSummaryProductTask.class.getName(), ex.toString());
            generated = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(ExportSummaryProductTask.class.getName(), e.toString());
                }
            }
        }

    }

    /**
     * Builds a CustomDashedLineSeparator; setDash leaves phase at its initial 2.5, derived from
     * the default dash of 5.
     */
    private CustomDashedLineSeparator createDashedLineSeparator(Float dash, Float gap, Float width) {
        CustomDashedLineSeparator separator = new CustomDashedLineSeparator();
        separator.setDash(dash);
        separator.setGap(gap);
        separator.setLineWidth(width);
        return separator;
    }

    private LineSeparator createLineSeparator(Float width) {
        LineSeparator lineSeparator = new LineSeparator();
        lineSeparator.setLineWidth(width);
        return lineSeparator;
    }

    /**
     * Returns a cell with no padding and no border; when lineSeparator is true, a dashed line with
     * dash 1, gap 2 and width 0.2 follows the text in the same phrase.
     */
    private PdfPCell createCell(String text, Boolean lineSeparator) {
        Phrase phrase = new Phrase(text, font);
        if (lineSeparator) {
            phrase.add(new Chunk(createDashedLineSeparator(1.0f, 2.0f, 0.2f)));
        }
        PdfPCell cell = new PdfPCell(phrase);
        cell.setPadding(0);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Files go under a per-user folder named from the distributor's email with two mail
        // domains removed; mkdirs creates any missing parents.
        path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DistributorSM23" + File.separator + "Resumen de Productos" + File.separator
                + distributor.getEmail().replace("@company.example", "").replace("@gmail.com", ""));
        if (!path.exists()) {
            path.mkdirs();
        }
        // Any type other than 1 takes the order route.
        if (type == 1) {
            exportProductSummary();
        } else {
            preparedProductSummary();
        }
        // False when export failed; callers get the file list regardless.
        return generated;
    }

    /**
     * Parses the whole voucher body with Gson; only JsonSyntaxException is mapped to null.
     */
    private DeliveryVoucherJSON createJSON(String body) {

        Gson gson = new Gson();

        Type type = new TypeToken<DeliveryVoucherJSON>() {
        }.getType();

        try {
            return gson.fromJson(body, type);
        } catch (JsonSyntaxException ex) {
            return null;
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

        // The callback receives the folder rather than a file path; the individual files come in
        // the list.
        if (callback != null) {
            // Reports the result and passes files, which may list paths never written.
            callback.onFinish(result, path.getAbsolutePath(), files);
        }
    }

    /**
     * Dotted separator variant that draws dashes: dash length, gap and phase feed setLineDash.
     */
    class CustomDashedLineSeparator extends DottedLineSeparator {

        protected float dash = 5f;
        /**
         * Computed once at construction from the default dash, giving 2.5; later setDash calls do
         * not change it.
         */
        protected float phase = dash / 2f;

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

        @Override
        public void draw(PdfContentByte canvas, float llx, float lly, float urx, float ury, float y) {
            // saveState and restoreState keep this dash pattern and line width from carrying over
            // to later drawing on the canvas.
            canvas.saveState();
            canvas.setLineWidth(lineWidth);
            canvas.setLineDash(dash, gap, phase);
            // Strokes the dashed line from llx to urx at height y.
            drawLine(canvas, llx, urx, y);
            canvas.restoreState();
        }
    }

    /**
     * Receives the outcome flag, the output folder and the attempted file paths on the UI thread.
     */
    public interface IGeneratePDF {
        void onFinish(Boolean generated, String path, List<String> files);
    }
}
