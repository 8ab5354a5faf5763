/*
 * Renders delivery vouchers as PDF files on external storage in a background task, from a mixed
 * list of order and remittance entities. The constructor reads the saved export settings (paper,
 * margins, font, single or multi-line layout) into shared fields that the renderers then use.
 * doInBackground picks an output folder from the first item. It then either writes one file per
 * item, or groups orders by a date or municipality key and writes one multi-page file per group.
 * Progress is published in two shapes that onProgressUpdate tells apart by typeDocument, and
 * onPostExecute hands the folder and the collected file paths to the callback.
 */
package com.zalmerel.distributor.logic.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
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
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.domain.DeliveryVoucherJSON;
import com.zalmerel.distributor.persistence.domain.Product;
import com.zalmerel.distributor.persistence.domain.ProviderProduct;
import com.zalmerel.distributor.persistence.domain.pdf.Item;
import com.zalmerel.distributor.persistence.domain.pdf.Margin;
import com.zalmerel.distributor.persistence.domain.pdf.PDFExportSetting;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.widget.ProgressBarDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The String parameters given to execute are not read. The Integer progress values become a
 * subtitle on the dialog, and the Boolean result decides which callback branch runs.
 */
public class TicketTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Mixed list of EOrder and ERemittance items. The first element decides the output folder, and
     * in unified mode every element is cast to EOrder.
     */
    private List<Object> items;
    private Context context;
    private Font font;
    private ProgressBarDialog progressBar;
    /**
     * 0 writes one PDF per item; any other value groups orders into one PDF per key. The same
     * value also selects the progress text format.
     */
    private Integer typeDocument;
    /**
     * Grouping selector for unified mode: 0 groups by shipping date, 1 by dispatch date, anything
     * else by municipality name.
     */
    private Integer groupOption;
    private IGeneratePDF callback;
    /**
     * Created from the configured font name with the CP1252 encoding and not embedded in the PDF.
     * It is combined with size and style into font.
     */
    private BaseFont familyFont;
    /**
     * Default size, kept when the stored settings cannot be parsed; otherwise replaced by the
     * configured size.
     */
    private float fontSize = 7.0f;
    /**
     * Active settings entry chosen by the settings index. It supplies paper, margins, font and the
     * multiLine flag to every renderer.
     */
    private Item pdfConfig;
    /**
     * Absolute path of the most recently started file; every renderer overwrites it.
     */
    private String fullPath;
    /**
     * Output folder, set in doInBackground and read again in onPostExecute to report the result.
     */
    private File path;
    /**
     * When true and the items are orders, the folder is named after the first order's dispatch id.
     */
    private Boolean isDispatch;
    /**
     * Paths of the files this task started, in creation order. Each path is added before its file
     * is written, so a path is listed even when rendering that file fails.
     */
    private List<String> files;

    /**
     * Loads the font settings eagerly, on the thread that creates the task, so font and pdfConfig
     * are set before doInBackground runs.
     */
    public TicketTask(Context aContext, ProgressBarDialog progressBar, List<Object> items, IGeneratePDF callback, Integer typeDocument, Integer groupOption, Boolean isDispatch) {
        this.callback = callback;
        this.context = aContext;
        this.items = items;
        this.progressBar = progressBar;
        this.typeDocument = typeDocument;
        this.groupOption = groupOption;
        this.isDispatch = isDispatch;
        fontConfig();
        files = new ArrayList<>();
    }

    /**
     * Reads the JSON settings from preferences; when nothing is stored yet, it writes the defaults
     * and reads them back. It then builds the shared font. A JSON syntax error is logged and
     * leaves pdfConfig, familyFont and font at their previous values. Font creation errors are
     * printed and the method goes on, so Font is built with whatever familyFont then holds.
     */
    private void fontConfig() {

        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<PDFExportSetting>() {
        }.getType();
        try {

            // Key shared with saveDefault; the stored value is the JSON form of a
            // PDFExportSetting.
            String data = Preferences.getStringPreference(context, "PDF_EXPORT_SETTING", "");
            // An empty string is the preference default here, meaning no settings were ever saved.
            if (data.isEmpty()) {
                saveDefault();
                data = Preferences.getStringPreference(context, "PDF_EXPORT_SETTING", "");
            }
            PDFExportSetting settings = gson.fromJson(data, type);

            // use is an index into items. With the defaults it is 0, which selects the first,
            // single-line entry.
            pdfConfig = settings.items.get(settings.use);

            try {
                // CP1252 covers the accented letters used in the labels, and NOT_EMBEDDED leaves
                // the font program out of the file.
                familyFont = BaseFont.createFont(pdfConfig.font.name, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
            } catch (DocumentException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            fontSize = pdfConfig.font.size;
            // The color is fixed to black. The style integer is passed straight from the settings
            // to the iText Font constructor.
            font = new Font(familyFont, fontSize, pdfConfig.font.style, BaseColor.BLACK);

        } catch (JsonSyntaxException e) {
            Log.e(TicketTask.class.getName(), e.toString());
        }
    }

    /**
     * Stores two presets, each with default font and margin objects: index 0 is single-line and
     * index 1 has multiLine set. use is 0, so the single-line preset stays active until something
     * else changes it.
     */
    private void saveDefault() {

        PDFExportSetting settings = new PDFExportSetting();
        settings.use = 0;

        Item it1 = new Item();
        it1.name = "Estandar";
        it1.font = new com.zalmerel.distributor.persistence.domain.pdf.Font();
        it1.margin = new Margin();
        settings.items.add(it1);

        Item it2 = new Item();
        it2.name = "Multi-líneas";
        it2.multiLine = true;
        it2.font = new com.zalmerel.distributor.persistence.domain.pdf.Font();
        it2.margin = new Margin();
        settings.items.add(it2);

        Preferences.saveStringPreference(context, "PDF_EXPORT_SETTING", new Gson().toJson(settings));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        String text = "";

        // typeDocument 0 is the per-item mode. There singleDocument publishes (index, kind), with
        // kind 0 for orders and 1 for remittances.
        if (typeDocument == 0) {
            int i = values[0];
            if (values[1] == 0)
                text = "Órdenes: " + i + " de  " + items.size();
            else
                text = "Remesas: " + i + " de  " + items.size();
        } else {

            // Unified mode publishes (group, groupCount, orderInGroup, ordersInGroup) from
            // unifiedPDF. For example, (2, 3, 4, 5) reads as document 2 of 3, order 4 of 5, and
            // the total is the size of the whole list.
            int x = values[0];
            int y = values[1];
            int m = values[2];
            int n = values[3];

            text = "Documentos: " + x + " de " + y + ", Órdenes: " + m + " de " + n + ", Total de Órdenes: " + items.size();
        }

        // Any exception from the dialog is ignored, so a progress update cannot stop the task.
        try {
            progressBar.setProgressSubTitle(text);
        } catch (Exception e) {

        }
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Only the first item is inspected, so the list is expected to hold only orders or only
        // remittances.
        if (items.get(0) instanceof EOrder) {
            if (isDispatch) {
                // Every file of a dispatch goes into one folder named after the dispatch id of the
                // first order.
                Long idDispatch = (((EOrder) items.get(0)).getIdDispatch());
                path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DistributorSM23" + File.separator + "Orders" + File.separator + "Despachos" + File.separator + idDispatch.toString());
            } else {
                path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DistributorSM23" + File.separator + "Orders" + File.separator + "Despachos" + File.separator + "Documentos Unificado");
            }
        } else {
            path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DistributorSM23" + File.separator + "Remittances");
        }

        if (!path.exists())
            path.mkdirs();

        // Any nonzero typeDocument selects grouping.
        if (typeDocument == 0) {
            singleDocument();
        } else {
            unifiedDocument();
        }

        return true;
    }

    /**
     * Groups orders by key in order of first appearance, then writes one PDF per group. The list
     * holds one single-key map per group, so indexOf finds a group by linear search and iterating
     * a map yields exactly one entry. Keys A, B, A give [{A: [o1, o3]}, {B: [o2]}], rendered as
     * A.pdf (group 1 of 2) and then B.pdf (group 2 of 2).
     */
    private void unifiedDocument() {

        List<HashMap<String, List<Object>>> map = new ArrayList<>();

        for (Object _item : items) {

            // Every item is cast to EOrder, so this mode needs a list of orders only.
            Integer idx = indexOf(map, getOrderKey((EOrder) _item));

            if (idx == -1) {

                HashMap<String, List<Object>> _map = new HashMap<>();
                List<Object> _list = new ArrayList<>();
                _list.add(_item);
                _map.put(getOrderKey((EOrder) _item), _list);
                map.add(_map);
            } else {

                String key = getOrderKey((EOrder) _item);
                // The list is changed in place; putting it back under the same key stores the same
                // object, and the map keeps a single entry.
                List<Object> _list = map.get(idx).get(key);
                _list.add(_item);
                map.get(idx).put(key, _list);
            }
        }

        // idx numbers groups from 1 and length is the group count; both are passed on for the
        // progress text.
        Integer idx = 1,
                length = map.size();

        for (HashMap<String, List<Object>> item : map) {

            Iterator<Map.Entry<String, List<Object>>> iter = item.entrySet().iterator();
            while (iter.hasNext()) {

                Map.Entry<String, List<Object>> entry = iter.next();
                unifiedPDF(entry.getKey().toString(), entry.getValue(), idx, length); // agrupado por fecha o municipio
                idx++;
            }
        }
    }

    /**
     * The key also becomes the file name. Dates are formatted as yyyy-MM-dd, so the time of day is
     * dropped: two shipping times on the same day, one in the morning and one in the evening, give
     * the same key and land in the same file.
     */
    private String getOrderKey(EOrder order) {

        if (groupOption == 0)
            return DateFormat.format("yyyy-MM-dd", order.getShipping()).toString();
        else if (groupOption == 1)
            return DateFormat.format("yyyy-MM-dd", order.getDispatch()).toString();
        else
            return order.getMunicipalityName();
    }

    /**
     * Returns the position of the first map that contains key, or -1 when no group has it yet. The
     * search is linear in the number of groups.
     */
    private Integer indexOf(List<HashMap<String, List<Object>>> map, String key) {

        Integer idx = -1;

        for (int i = 0; i < map.size(); i++) {
            if (map.get(i).containsKey(key)) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Writes every order of one group into fileName.pdf, one voucher per page. x and y are the
     * group number and group count, forwarded with the per-order counter to the progress text. An
     * exception ends this group's file early, but later groups still run because unifiedDocument
     * calls this method once per group.
     */
    private void unifiedPDF(String fileName, List<Object> objList, Integer x, Integer y) {

        Document document = null;
        FileOutputStream out = null;
        try {

            // fileName is the grouping key, so a municipality name containing a path separator
            // would point outside path.
            File file = new File(path.getAbsolutePath() + File.separator + fileName + ".pdf");
            // The path is recorded before writing, so the callback also lists files whose
            // rendering failed.
            files.add(file.getAbsolutePath());

            // Replaces any file left by an earlier run under the same key.
            if (file.exists())
                file.delete();

            Log.e(TicketTask.class.getName(), "File: " + path.getAbsolutePath());
            fullPath = file.getAbsolutePath();
            // The paper name is looked up through PageSize.getRectangle, and the margins come from
            // the active settings entry in points.
            document = new Document(PageSize.getRectangle(pdfConfig.paper), pdfConfig.margin.left,
                    pdfConfig.margin.right, pdfConfig.margin.top, pdfConfig.margin.bottom);
            out = new FileOutputStream(file);
            // The writer must be attached before open, so that everything added afterwards is
            // streamed into out.
            PdfWriter.getInstance(document, out);
            document.open();

            // _x counts orders within this group from 1, and _y is the group size.
            int _x = 1,
                    _y = objList.size();

            for (Object item : objList) {

                publishProgress(x, y, _x, _y);

                // createJSON returns null on malformed JSON; the next field access then throws,
                // and the outer catch ends the whole group; the finally block closes the document.
                DeliveryVoucherJSON json = createJSON(((EOrder) item).getValeJson());

                // Receipt section: the order number, then labels for the deliverer's name, the ID
                // and the customer's signature, each followed by a solid rule to write on.
                document.add(new Paragraph("Comprobante de entrega".toUpperCase(), font));
                document.add(new Paragraph("No. " + json.OrderNo, font));

                Paragraph entregado = new Paragraph("Entregado por: ", font);
                entregado.add(new Chunk(createLineSeparator(0.2f)));
                document.add(entregado);

                Paragraph nombre = new Paragraph("Nombre: ", font);
                nombre.add(new Chunk(createLineSeparator(0.2f)));
                document.add(nombre);

                Paragraph CI = new Paragraph("CI: ", font);
                CI.add(new Chunk(createLineSeparator(0.2f)));
                document.add(CI);

                Paragraph conformidad = new Paragraph("Conformidad con la entrega: Si ___ No ___", font);
                document.add(conformidad);

                Paragraph firma = new Paragraph("Firma del cliente: ", font);
                firma.add(new Chunk(createLineSeparator(0.2f)));
                document.add(firma);

                // Reposition orders get an extra marked line here and again in the voucher body
                // below.
                if (json.orderReposition) {
                    Paragraph reposicion = new Paragraph(("REPOSICION: Orden " + json.OrderNo).toUpperCase(), font);
                    reposicion.add(new Chunk(createLineSeparator(0.2f)));
                    document.add(reposicion);
                }

                document.add(Chunk.NEWLINE);

                // The dashed rule divides the receipt section from the voucher body.
                document.add(new Chunk(createDashedLineSeparator(3f, 3f, 0.2f)));

                // A paragraph holding only a newline acts as vertical space; upper-casing it
                // changes nothing.
                document.add(new Paragraph("\n".toUpperCase(), font));

                // The logo is turned into PNG bytes again for every order, because iText's Image
                // needs encoded bytes rather than an Android Drawable.
                Drawable drawable = context.getResources().getDrawable(R.drawable.logo_96x35);
                Bitmap image = ((BitmapDrawable) drawable).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 100, stream);

                Image img = Image.getInstance(stream.toByteArray());
                // Scales the logo to fit within 80 by 21 points while keeping its aspect ratio.
                img.scaleToFit(80, 21);
                document.add(img);

                document.add(new Paragraph("tienda.example", font));

                document.add(new Paragraph("Compras desde el exterior".toUpperCase(), font));
                document.add(new Paragraph("entrega en toda Cuba".toUpperCase(), font));

                document.add(new Paragraph("\n".toUpperCase(), font));

                // The voucher body starts here. The line break inside the paragraph puts the order
                // number under the title.
                document.add(new Paragraph("Vale de entrega: ".toUpperCase() + "\nOrden: " + json.OrderNo, font));

                // Express orders get a marker line followed by extra space.
                if (json.ExpressDelivery) {
                    document.add(new Paragraph("Entrega urgente".toUpperCase(), font));
                    document.add(Chunk.NEWLINE);
                }

                if (json.orderReposition) {
                    document.add(new Paragraph("REPOSICION: ".toUpperCase(), font));
                    Paragraph repo = new Paragraph("Orden: " + json.OrderNo, font);
                    repo.add(new Chunk(createLineSeparator(0.2f)));
                    document.add(repo);
                }

                document.add(Chunk.NEWLINE);

                // Sender block: the name in the heading line, then purchase date, approval date
                // and payment order number taken from the voucher JSON.
                document.add(new Paragraph("Remitente: ".toUpperCase() + json.RemName, font));
                document.add(new Paragraph("Comprado: " + json.BuyDate, font));
                document.add(new Paragraph("Aprobado: " + json.AprovalDate, font));
                document.add(new Paragraph("Orden de pago: " + json.SalesOrderNumber, font));

                document.add(Chunk.NEWLINE);

                // Recipient block: name, address, three phone fields, ID and alternative name, one
                // per line.
                document.add(new Paragraph("Destinatario: ".toUpperCase() + json.DestName, font));
                document.add(new Paragraph("Dirección: " + json.DestAddress, font));
                document.add(new Paragraph("Teléfono: " + json.DestPhone, font));
                document.add(new Paragraph("Teléfono de trabajo: " + json.DestWorkPhone, font));
                document.add(new Paragraph("Celular: " + json.DestCellPhone, font));
                document.add(new Paragraph("CI: " + json.DestCI, font));
                document.add(new Paragraph("Nombre alternativo: " + json.DestAlterName, font));

                document.add(Chunk.NEWLINE);

                // Partial deliveries name the courier and introduce only this delivery's products;
                // other orders get a plain heading.
                if (json.PartialDelivery) {

                    document.add(new Paragraph("Entrega parcial".toUpperCase() + " " + ((EOrder) item).getCourrier(), font));
                    document.add(new Paragraph("En esta entrega recibira los siguientes productos:", font));

                } else
                    document.add(new Paragraph("Productos: ".toUpperCase(), font));

                // One table per provider: an empty two-cell first row, a provider id row spanning
                // both columns, then one row per product. Each product row holds the name with a
                // dotted leader and the right-aligned quantity.
                for (ProviderProduct pd : json.providerProduct) {

                    PdfPTable headerTable = new PdfPTable(2);
                    headerTable.setWidthPercentage(100);
                    headerTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                    // Relative widths over the full text width: the name column gets 3.5 of 4
                    // parts (87.5%) and the quantity column 0.5 (12.5%).
                    float[] columnWidths = {3.5f, 0.5f};
                    headerTable.setTotalWidth(columnWidths);
                    headerTable.addCell(createCell("".toUpperCase(), false));
                    PdfPCell cellPrice = createCell("".toUpperCase(), false);
                    cellPrice.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    headerTable.addCell(cellPrice);

                    PdfPCell cellProvider = createCell("\n" + pd.IdProvider.toString(), false);
                    cellProvider.setColspan(2);
                    headerTable.addCell(cellProvider);

                    for (Product p : pd.products) {

                        PdfPCell cellPrd = createCell(p.ProductName, true);
                        headerTable.addCell(cellPrd);

                        PdfPCell cellQtt = createCell(p.Quantity.toString(), false);
                        cellQtt.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        headerTable.addCell(cellQtt);
                    }

                    document.add(headerTable);
                }

                document.add(Chunk.NEWLINE);

                // The sender's message block appears only when a message is present.
                if (json.Message != null) {
                    document.add(new Paragraph("Mensaje de " + json.RemName + " para " + json.DestName, font));
                    document.add(new Paragraph(json.Message, font));
                    document.add(Chunk.NEWLINE);
                }

                // Failures while listing the partial orders are caught here, so the footer below
                // is still written for this order.
                try {

                    if (json.PartialDelivery) {

                        document.add(new Chunk(createDashedLineSeparator(3f, 3f, 0.2f)));

                        document.add(Chunk.NEWLINE);
                        document.add(Chunk.NEWLINE);

                        document.add(new Paragraph("La orden ademas contiene los siguientes productos que seran entregados por otro distribuidor:", font));

                        // The other deliveries of the same order come from a separate JSON array.
                        // When it cannot be parsed, the result is null, and the loop below then
                        // throws into the catch.
                        List<com.zalmerel.distributor.persistence.domain.Order> partials
                                = createPartialOrderJSON(((EOrder) item).getPartialOrders());

                        for (com.zalmerel.distributor.persistence.domain.Order partial : partials) {

                            document.add(new Paragraph("Parcial " + partial.courrier, font));

                            PdfPTable headerTable = new PdfPTable(2);
                            headerTable.setWidthPercentage(100);
                            headerTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                            float[] columnWidths = {3.5f, 0.5f};
                            headerTable.setTotalWidth(columnWidths);
                            headerTable.addCell(createCell("".toUpperCase(), false));

                            PdfPCell cellPrice = createCell("".toUpperCase(), false);
                            cellPrice.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            headerTable.addCell(cellPrice);

                            // All providers of one partial order share a single table, without
                            // provider rows.
                            for (ProviderProduct pd : partial.jsonDeliveryVoucher.providerProduct) {

                                for (Product p : pd.products) {

                                    // Quantity and name share the first cell, as in "3 x name",
                                    // and the second column stays empty.
                                    PdfPCell cellPrd = createCell(p.Quantity.toString() + " x " + p.ProductName, false);
                                    headerTable.addCell(cellPrd);

                                    PdfPCell cellQtt = createCell("", false);
                                    headerTable.addCell(cellQtt);
                                }
                            }

                            document.add(headerTable);
                        }
                    }
                } catch (Exception e) {
                    e.toString();
                }

                // Compras desde el exterior
                document.add(Chunk.NEWLINE);
                document.add(new Chunk(createDashedLineSeparator(3f, 3f, 0.2f)));
                document.add(new Paragraph("\n".toUpperCase(), font));
                document.add(new Paragraph("Para compras desde el exterior", font));
                document.add(new Paragraph("visita: www.tienda.example", font));
                // The contact line appears only when that field is non-empty.
                if (!json.contactWhatsapp.isEmpty())
                    document.add(new Paragraph("whatsapp: " + json.contactWhatsapp, font));
                document.add(new Paragraph("No. Orden: " + json.OrderNo, font));
                document.add(new Paragraph("email: ayuda@tienda.example", font));
                // Starts a new page, so the next order of the group begins on its own page.
                document.add(Chunk.NEXTPAGE);

                _x += 1;
            }
            // If the loop throws, the finally block closes what was written so far.
            document.close();

        } catch (Exception e) {
            // The error is logged and the method returns; files already holds this path.
            Log.e(TicketTask.class.getName(), e.toString());
        } finally {
            closeQuietly(document, out);
        }
    }

    /**
     * Writes one file per item, choosing the renderer by item type and by the multiLine setting. i
     * counts every item, including ones that are neither orders nor remittances and are skipped,
     * so progress numbers match positions in the list.
     */
    private void singleDocument() {

        int i = 1;
        for (Object item : items) {

            if (item instanceof EOrder) {
                publishProgress(i, 0);
                // Both layouts show the same fields. The multi-line one puts long values on their
                // own line below the label.
                if (pdfConfig.multiLine)
                    pdfMultiLinesGenerateOrder((EOrder) item);
                else
                    pdfGenerateOrder((EOrder) item);
            } else if (item instanceof ERemittance) {
                publishProgress(i, 1);
                if (pdfConfig.multiLine)
                    pdfMultiLinesGenerateRemittance((ERemittance) item);
                else
                    pdfGenerateRemittance((ERemittance) item);

            }
            i++;
        }
    }

    /**
     * Writes RemittanceID.pdf with a receipt section and a voucher body. The body lists the
     * sender, the amount and the recipient's address parts, each value on its own line under its
     * label. Errors are logged and the remaining items still run.
     */
    private void pdfMultiLinesGenerateRemittance(ERemittance remittance) {

        try {

            File file = new File(path.getAbsolutePath() + File.separator + remittance.getRemittanceID() + ".pdf");
            files.add(file.getAbsolutePath());

            if (file.exists())
                file.delete();

            fullPath = file.getAbsolutePath();
            Document document = new Document(PageSize.getRectangle(pdfConfig.paper), pdfConfig.margin.left,
                    pdfConfig.margin.right, pdfConfig.margin.top, pdfConfig.margin.bottom);
            // The stream is handed to the writer, and iText closes it when document.close runs.
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();

            // Same receipt section as for orders, but the identity line is labelled generically
            // and there is no reposition line.
            document.add(new Paragraph("Comprobante de entrega".toUpperCase(), font));
            document.add(new Paragraph("No. " + remittance.getRemittanceID(), font));

            Paragraph entregado = new Paragraph("Entregado por: ", font);
            entregado.add(new Chunk(createLineSeparator(0.2f)));
            document.add(entregado);

            Paragraph nombre = new Paragraph("Nombre: ", font);
            nombre.add(new Chunk(createLineSeparator(0.2f)));
            document.add(nombre);

            Paragraph CI = new Paragraph("No. Ident.: ", font);
            CI.add(new Chunk(createLineSeparator(0.2f)));
            document.add(CI);

            Paragraph conformidad = new Paragraph("Conformidad con la entrega: Si ___ No ___", font);
            document.add(conformidad);

            Paragraph firma = new Paragraph("Firma del cliente: ", font);
            firma.add(new Chunk(createLineSeparator(0.2f)));
            document.add(firma);

            document.add(Chunk.NEWLINE);

            document.add(new Chunk(createDashedLineSeparator(3f, 3f, 0.2f)));

            document.add(new Paragraph("\n".toUpperCase(), font));

            document.add(new Paragraph("Cash2Cuban".toUpperCase(), font));
            document.add(new Paragraph("Vale de entrega ".toUpperCase() + "\nNo. " + remittance.getRemittanceID(), font));

            document.add(Chunk.NEWLINE);

            document.add(new Paragraph("Remitente: ".toUpperCase(), font));
            document.add(new Paragraph(remittance.getClientName(), font));
            // The amount text comes from Utils.getFormatDouble, prefixed with a dollar sign.
            document.add(new Paragraph("Cantidad: $" + Utils.getFormatDouble(remittance.getAmount()), font));

            document.add(Chunk.NEWLINE);

            document.add(new Paragraph("Destinatario: ", font));
            document.add(new Paragraph(remittance.getRecipientName(), font));
            document.add(new Paragraph("Teléfono: " + remittance.getRecipientPhone(), font));
            document.add(new Paragraph("Dirección: ", font));
            document.add(new Paragraph(remittance.getRecipientAddress(), font));
            document.add(new Paragraph("Municipio: ", font));
            document.add(new Paragraph(remittance.getRecipientLocality(), font));
            document.add(new Paragraph("Provincia: ", font));
            document.add(new Paragraph(remittance.getRecipientProvince(), font));

            document.close();

        } catch (Exception e) {
            Log.e(TicketTask.class.getName(), e.toString());
        }
    }

    /**
     * Multi-line variant of pdfGenerateOrder, writing TransationID.pdf. Labels and long values
     * such as names and addresses sit on separate lines. Unlike the single-line layout, it prints
     * no express-delivery marker, and it shows the partial-delivery heading both after the voucher
     * number and above the product list.
     */
    private void pdfMultiLinesGenerateOrder(EOrder order) {

        Document document = null;
        FileOutputStream out = null;
        try {

            // The file is named after the transaction id, so rendering the same order again
            // replaces its file.
            File file = new File(path.getAbsolutePath() + File.separator + order.getTransationID() + ".pdf");
            files.add(file.getAbsolutePath());

            if (file.exists())
                file.delete();

            Log.e(TicketTask.class.getName(), "File: " + path.getAbsolutePath());
            fullPath = file.getAbsolutePath();
            document = new Document(PageSize.getRectangle(pdfConfig.paper), pdfConfig.margin.left,
                    pdfConfig.margin.right, pdfConfig.margin.top, pdfConfig.margin.bottom);
            out = new FileOutputStream(file);
            PdfWriter.getInstance(document, out);
            document.open();

            // Parsed after the document is opened, so a parse failure leaves an empty file behind,
            // which the finally block closes.
            DeliveryVoucherJSON json = createJSON(order.getValeJson());

            document.add(new Paragraph("Comprobante de entrega".toUpperCase(), font));
            document.add(new Paragraph("No. " + json.OrderNo, font));

            Paragraph entregado = new Paragraph("Entregado por: ", font);
            entregado.add(new Chunk(createLineSeparator(0.2f)));
            document.add(entregado);

            Paragraph nombre = new Paragraph("Nombre: ", font);
            nombre.add(new Chunk(createLineSeparator(0.2f)));
            document.add(nombre);

            Paragraph CI = new Paragraph("CI: ", font);
            CI.add(new Chunk(createLineSeparator(0.2f)));
            document.add(CI);

            Paragraph conformidad = new Paragraph("Conformidad con la entrega: Si ___ No ___", font);
            document.add(conformidad);

            Paragraph firma = new Paragraph("Firma del cliente: ", font);
            firma.add(new Chunk(createLineSeparator(0.2f)));
            document.add(firma);

            if (json.orderReposition) {
                Paragraph reposicion = new Paragraph(("REPOSICION: Orden " + json.OrderNo).toUpperCase(), font);
                reposicion.add(new Chunk(createLineSeparator(0.2f)));
                document.add(reposicion);
            }

            document.add(Chunk.NEWLINE);

            document.add(new Chunk(createDashedLineSeparator(3f, 3f, 0.2f)));

            document.add(new Paragraph("\n".toUpperCase(), font));

            Drawable drawable = context.getResources().getDrawable(R.drawable.logo_96x35);
            Bitmap image = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);

            Image img = Image.getInstance(stream.toByteArray());
            img.scaleToFit(80, 21);
            document.add(img);

            // In this layout the site line is upper-cased, unlike the other order layouts.
            document.add(new Paragraph("tienda.example".toUpperCase(), font));

            document.add(new Paragraph("Compras desde el exterior".toUpperCase(), font));
            document.add(new Paragraph("entrega en toda Cuba".toUpperCase(), font));

            document.add(new Paragraph("\n".toUpperCase(), font));

            document.add(new Paragraph("Vale de entrega: ".toUpperCase() + "\nOrden: " + json.OrderNo, font));

            if (json.PartialDelivery)
                document.add(new Paragraph("Entrega parcial".toUpperCase() + " " + order.getCourrier(), font));

            if (json.orderReposition) {
                document.add(new Paragraph("REPOSICION: ".toUpperCase(), font));
                Paragraph repo = new Paragraph(("Orden " + json.OrderNo).toUpperCase(), font);
                repo.add(new Chunk(createLineSeparator(0.2f)));
                document.add(repo);
            }

            document.add(Chunk.NEWLINE);

            document.add(new Paragraph("Remitente: ".toUpperCase(), font));
            document.add(new Paragraph(json.RemName, font));
            document.add(new Paragraph("Comprado: " + json.BuyDate, font));
            document.add(new Paragraph("Aprobado: " + json.AprovalDate, font));
            document.add(new Paragraph("Orden de pago: " + json.SalesOrderNumber, font));

            document.add(Chunk.NEWLINE);

            document.add(new Paragraph("Destinatario: ".toUpperCase(), font));
            document.add(new Paragraph(json.DestName, font));
            document.add(new Paragraph("Dirección: ", font));
            document.add(new Paragraph(json.DestAddress, font));
            document.add(new Paragraph("Teléfono: " + json.DestPhone, font));
            document.add(new Paragraph("Teléfono de trabajo: " + json.DestWorkPhone, font));
            document.add(new Paragraph("Celular: " + json.DestCellPhone, font));
            document.add(new Paragraph("CI: " + json.DestCI, font));
            document.add(new Paragraph("Nombre alternativo: ", font));
            document.add(new Paragraph(json.DestAlterName, font));

            document.add(Chunk.NEWLINE);

            if (json.PartialDelivery) {

                document.add(new Paragraph("Entrega parcial".toUpperCase() + " " + order.getCourrier(), font));
                document.add(new Paragraph("En esta entrega recibira los siguientes productos:", font));

            } else
                document.add(new Paragraph("Productos: ".toUpperCase(), font));

            for (ProviderProduct pd : json.providerProduct) {

                PdfPTable headerTable = new PdfPTable(2);
                headerTable.setWidthPercentage(100);
                headerTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                float[] columnWidths = {3.5f, 0.5f};
                headerTable.setTotalWidth(columnWidths);
                headerTable.addCell(createCell("".toUpperCase(), false));

                PdfPCell cellPrice = createCell("".toUpperCase(), false);
                cellPrice.setHorizontalAlignment(Element.ALIGN_RIGHT);
                headerTable.addCell(cellPrice);

                PdfPCell cellProvider = createCell("\n" + pd.IdProvider.toString(), false);
                cellProvider.setColspan(2);
                headerTable.addCell(cellProvider);

                for (Product p : pd.products) {

                    PdfPCell cellPrd = createCell(p.ProductName, true);
                    headerTable.addCell(cellPrd);

                    PdfPCell cellQtt = createCell(p.Quantity.toString(), false);
                    cellQtt.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    headerTable.addCell(cellQtt);
                }

                document.add(headerTable);
            }

            document.add(Chunk.NEWLINE);

            if (json.Message != null) {
                document.add(new Paragraph("Mensaje de " + json.RemName + " para " + json.DestName, font));
                document.add(new Paragraph(json.Message, font));
                document.add(Chunk.NEWLINE);
            }

            try {

                if (json.PartialDelivery) {

                    document.add(new Chunk(createDashedLineSeparator(3f, 3f, 0.2f)));

                    document.add(Chunk.NEWLINE);
                    document.add(Chunk.NEWLINE);

                    document.add(new Paragraph("La orden ademas contiene los siguientes productos que seran entregados por otro distribuidor:", font));

                    List<com.zalmerel.distributor.persistence.domain.Order> partials
                            = createPartialOrderJSON(order.getPartialOrders());

                    for (com.zalmerel.distributor.persistence.domain.Order partial : partials) {

                        document.add(new Paragraph("Parcial " + partial.courrier, font));

                        PdfPTable headerTable = new PdfPTable(2);
                        headerTable.setWidthPercentage(100);
                        headerTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                        float[] columnWidths = {3.5f, 0.5f};
                        headerTable.setTotalWidth(columnWidths);
                        headerTable.addCell(createCell("".toUpperCase(), false));

                        PdfPCell cellPrice = createCell("".toUpperCase(), false);
                        cellPrice.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        headerTable.addCell(cellPrice);

                        for (ProviderProduct pd : partial.jsonDeliveryVoucher.providerProduct) {

                            for (Product p : pd.products) {

                                PdfPCell cellPrd = createCell(p.Quantity.toString() + " x " + p.ProductName, false);
                                headerTable.addCell(cellPrd);

                                PdfPCell cellQtt = createCell("", false);
                                headerTable.addCell(cellQtt);
                            }
                        }

                        document.add(headerTable);
                    }
                }
            } catch (Exception e) {
                e.toString();
            }

            document.add(Chunk.NEWLINE);
            // Same 3/3 dash pattern as the other separators.
            document.add(new Chunk(createDashedLineSeparator(3f, 3f, 0.2f)));
            document.add(new Paragraph("\n".toUpperCase(), font));
            document.add(new Paragraph("Para compras desde el exterior", font));
            document.add(new Paragraph("visita: www.tienda.example", font));

            // This layout splits the contact label and its value over two lines.
            if (!json.contactWhatsapp.isEmpty()) {
                document.add(new Paragraph("whatsapp: ", font));
                document.add(new Paragraph(json.contactWhatsapp, font));
            }
            document.add(new Paragraph("No. Orden: " + json.OrderNo, font));
            document.add(new Paragraph("email: ayuda@tienda.example", font));
            document.add(Chunk.NEWLINE);

            // Closing writes out the page. closeQuietly then finds the document closed and only
            // closes the stream.
            document.close();

        } catch (Exception e) {
            Log.e(TicketTask.class.getName(), e.toString());
        } finally {
            closeQuietly(document, out);
        }
    }

    /**
     * Single-line variant of the remittance voucher, where each label and its value share one
     * paragraph. It writes to the same RemittanceID.pdf name, so the two variants replace each
     * other's file.
     */
    private void pdfGenerateRemittance(ERemittance remittance) {

        try {

            File file = new File(path.getAbsolutePath() + File.separator + remittance.getRemittanceID() + ".pdf");
            // Same naming and early registration in files as the multi-line variant.
            files.add(file.getAbsolutePath());

            if (file.exists())
                file.delete();

            fullPath = file.getAbsolutePath();
            Document document = new Document(PageSize.getRectangle(pdfConfig.paper), pdfConfig.margin.left,
                    pdfConfig.margin.right, pdfConfig.margin.top, pdfConfig.margin.bottom);
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();

            document.add(new Paragraph("Comprobante de entrega".toUpperCase(), font));
            document.add(new Paragraph("No. " + remittance.getRemittanceID(), font));

            Paragraph entregado = new Paragraph("Entregado por: ", font);
            entregado.add(new Chunk(createLineSeparator(0.2f)));
            document.add(entregado);

            Paragraph nombre = new Paragraph("Nombre: ", font);
            nombre.add(new Chunk(createLineSeparator(0.2f)));
            document.add(nombre);

            Paragraph CI = new Paragraph("No. Ident.: ", font);
            CI.add(new Chunk(createLineSeparator(0.2f)));
            document.add(CI);

            Paragraph conformidad = new Paragraph("Conformidad con la entrega: Si ___ No ___", font);
            document.add(conformidad);

            Paragraph firma = new Paragraph("Firma del cliente: ", font);
            firma.add(new Chunk(createLineSeparator(0.2f)));
            document.add(firma);

            document.add(Chunk.NEWLINE);

            document.add(new Chunk(createDashedLineSeparator(3f, 3f, 0.2f)));

            document.add(new Paragraph("\n".toUpperCase(), font));

            document.add(new Paragraph("Cash2Cuban".toUpperCase(), font));
            document.add(new Paragraph("Vale de entrega ".toUpperCase() + "\nNo. " + remittance.getRemittanceID(), font));

            document.add(Chunk.NEWLINE);

            document.add(new Paragraph("Remitente: ".toUpperCase() + remittance.getClientName(), font));
            document.add(new Paragraph("Cantidad: $" + Utils.getFormatDouble(remittance.getAmount()), font));

            document.add(Chunk.NEWLINE);

            document.add(new Paragraph("Destinatario: " + remittance.getRecipientName(), font));
            document.add(new Paragraph("Teléfono: " + remittance.getRecipientPhone(), font));
            document.add(new Paragraph("Dirección: " + remittance.getRecipientAddress(), font));
            document.add(new Paragraph("Municipio: " + remittance.getRecipientLocality(), font));
            document.add(new Paragraph("Provincia: " + remittance.getRecipientProvince(), font));

            document.close();

        } catch (Exception e) {
            Log.e(TicketTask.class.getName(), e.toString());
        }
    }

    /**
     * Single-line order voucher, written to a file named after the transaction id. It holds the
     * receipt section, the logo, a voucher body with sender, recipient and per-provider product
     * tables, an optional message and partial listing, and a footer. The document and stream are
     * kept in locals so closeQuietly can release them however the try block ends.
     */
    private void pdfGenerateOrder(EOrder order) {

        Document document = null;
        FileOutputStream out = null;
        try {

            File file = new File(path.getAbsolutePath() + File.separator + order.getTransationID() + ".pdf");
            files.add(file.getAbsolutePath());

            if (file.exists())
                file.delete();

            Log.e(TicketTask.class.getName(), "File: " + path.getAbsolutePath());
            fullPath = file.getAbsolutePath();
            document = new Document(PageSize.getRectangle(pdfConfig.paper), pdfConfig.margin.left,
                    pdfConfig.margin.right, pdfConfig.margin.top, pdfConfig.margin.bottom);
            out = new FileOutputStream(file);
            PdfWriter.getInstance(document, out);
            document.open();

            // Parsed after the document is opened, as in the multi-line variant.
            DeliveryVoucherJSON json = createJSON(order.getValeJson());

            document.add(new Paragraph("Comprobante de entrega".toUpperCase(), font));
            document.add(new Paragraph("No. " + json.OrderNo, font));

            // One Paragraph variable is reused for each labelled line of the receipt section.
            Paragraph paragraph = new Paragraph("Entregado por: ", font);
            paragraph.add(new Chunk(createLineSeparator(0.2f)));
            document.add(paragraph);

            paragraph = new Paragraph("Nombre: ", font);
            paragraph.add(new Chunk(createLineSeparator(0.2f)));
            document.add(paragraph);

            paragraph = new Paragraph("CI: ", font);
            paragraph.add(new Chunk(createLineSeparator(0.2f)));
            document.add(paragraph);

            paragraph = new Paragraph("Conformidad con la entrega: Si ___ No ___", font);
            document.add(paragraph);

            paragraph = new Paragraph("Firma del cliente: ", font);
            paragraph.add(new Chunk(createLineSeparator(0.2f)));
            document.add(paragraph);

            if (json.orderReposition) {
                paragraph = new Paragraph(("REPOSICION: Orden " + json.OrderNo).toUpperCase(), font);
                paragraph.add(new Chunk(createLineSeparator(0.2f)));
                document.add(paragraph);
            }

            document.add(Chunk.NEWLINE);

            document.add(new Chunk(createDashedLineSeparator(3f, 3f, 0.2f)));

            document.add(new Paragraph("\n".toUpperCase(), font));

            // Insert Image
            Drawable drawable = context.getResources().getDrawable(R.drawable.logo_96x35);
            Bitmap image = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);

            Image img = Image.getInstance(stream.toByteArray());

            img.scaleToFit(80, 21);
            document.add(img);

            document.add(new Paragraph("tienda.example", font));

            document.add(new Paragraph("Compras desde el exterior".toUpperCase(), font));
            document.add(new Paragraph("entrega en toda Cuba".toUpperCase(), font));

            document.add(new Paragraph("\n".toUpperCase(), font));

            document.add(new Paragraph("Vale de entrega: ".toUpperCase() + "\nOrden: " + json.OrderNo, font));

            if (json.ExpressDelivery) {
                document.add(new Paragraph("Entrega urgente".toUpperCase(), font));
                document.add(Chunk.NEWLINE);
            }

            if (json.orderReposition) {
                document.add(new Paragraph("REPOSICION: ".toUpperCase(), font));

                paragraph = new Paragraph("Orden: " + json.OrderNo, font);
                paragraph.add(new Chunk(createLineSeparator(0.2f)));
                document.add(paragraph);
            }

            document.add(Chunk.NEWLINE);

            document.add(new Paragraph("Remitente: ".toUpperCase() + json.RemName, font));
            document.add(new Paragraph("Comprado: " + json.BuyDate, font));
            document.add(new Paragraph("Aprobado: " + json.AprovalDate, font));
            document.add(new Paragraph("Orden de pago: " + json.SalesOrderNumber, font));

            document.add(Chunk.NEWLINE);

            document.add(new Paragraph("Destinatario: ".toUpperCase() + json.DestName, font));
            document.add(new Paragraph("Dirección: " + json.DestAddress, font));
            document.add(new Paragraph("Teléfono: " + json.DestPhone, font));
            document.add(new Paragraph("Teléfono de trabajo: " + json.DestWorkPhone, font));
            document.add(new Paragraph("Celular: " + json.DestCellPhone, font));
            document.add(new Paragraph("CI: " + json.DestCI, font));
            document.add(new Paragraph("Nombre alternativo: " + json.DestAlterName, font));

            document.add(Chunk.NEWLINE);

            if (json.PartialDelivery) {

                document.add(new Paragraph("Entrega parcial".toUpperCase() + " " + order.getCourrier(), font));
                document.add(new Paragraph("En esta entrega recibira los siguientes productos:", font));

            } else
                document.add(new Paragraph("Productos: ".toUpperCase(), font));


            for (ProviderProduct pd : json.providerProduct) {

                PdfPTable headerTable = new PdfPTable(2);
                headerTable.setWidthPercentage(100);
                headerTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                float[] columnWidths = {3.5f, 0.5f};
                headerTable.setTotalWidth(columnWidths);
                headerTable.addCell(createCell("".toUpperCase(), false));

                PdfPCell cellPrice = createCell("".toUpperCase(), false);
                cellPrice.setHorizontalAlignment(Element.ALIGN_RIGHT);
                headerTable.addCell(cellPrice);

                PdfPCell cellProvider = createCell("\n" + pd.IdProvider.toString(), false);
                cellProvider.setColspan(2);
                headerTable.addCell(cellProvider);

                for (Product p : pd.products) {

                    PdfPCell cellPrd = createCell(p.ProductName, true);
                    headerTable.addCell(cellPrd);

                    PdfPCell cellQtt = createCell(p.Quantity.toString(), false);
                    cellQtt.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    headerTable.addCell(cellQtt);
                }

                document.add(headerTable);
            }

            document.add(Chunk.NEWLINE);

            if (json.Message != null) {
                document.add(new Paragraph("Mensaje de " + json.RemName + " para " + json.DestName, font));
                document.add(new Paragraph(json.Message, font));
                document.add(Chunk.NEWLINE);
            }

            try {

                // Same partial listing as in the other order layouts; any exception inside it is
                // swallowed so the footer still follows.
                if (json.PartialDelivery) {

                    document.add(new Chunk(createDashedLineSeparator(3f, 3f, 0.2f)));
                    document.add(Chunk.NEWLINE);
                    document.add(Chunk.NEWLINE);

                    document.add(new Paragraph("La orden ademas contiene los siguientes productos que seran entregados por otro distribuidor:", font));

                    List<com.zalmerel.distributor.persistence.domain.Order> partials
                            = createPartialOrderJSON(order.getPartialOrders());

                    for (com.zalmerel.distributor.persistence.domain.Order partial : partials) {

                        document.add(new Paragraph("Parcial " + partial.courrier, font));

                        PdfPTable headerTable = new PdfPTable(2);
                        headerTable.setWidthPercentage(100);
                        headerTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                        float[] columnWidths = {3.5f, 0.5f};
                        headerTable.setTotalWidth(columnWidths);
                        headerTable.addCell(createCell("".toUpperCase(), false));

                        PdfPCell cellPrice = createCell("".toUpperCase(), false);
                        cellPrice.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        headerTable.addCell(cellPrice);

                        for (ProviderProduct pd : partial.jsonDeliveryVoucher.providerProduct) {

                            for (Product p : pd.products) {

                                PdfPCell cellPrd = createCell(p.Quantity.toString() + " x " + p.ProductName, false);
                                headerTable.addCell(cellPrd);

                                PdfPCell cellQtt = createCell("", false);
                                headerTable.addCell(cellQtt);
                            }
                        }

                        document.add(headerTable);
                    }
                }
            } catch (Exception e) {
                e.toString();
            }

            document.add(Chunk.NEWLINE);
            document.add(new Chunk(createDashedLineSeparator(3f, 3f, 0.2f)));
            document.add(new Paragraph("\n".toUpperCase(), font));
            document.add(new Paragraph("Para compras desde el exterior", font));
            document.add(new Paragraph("visita: www.tienda.example", font));

            if (!json.contactWhatsapp.isEmpty())
                document.add(new Paragraph("whatsapp: " + json.contactWhatsapp, font));

            document.add(new Paragraph("No. Orden: " + json.OrderNo, font));
            document.add(new Paragraph("email: ayuda@tienda.example", font));
            document.add(Chunk.NEWLINE);

            // After a normal close, the finally block only has the stream left to close.
            document.close();

        } catch (Exception e) {
            Log.e(TicketTask.class.getName(), e.toString());
        } finally {
            closeQuietly(document, out);
        }
    }

    /**
     * Closes the document only if it is still open, then closes the stream. Each step has its own
     * try, so a failure in the first still lets the second run, and errors are only logged. Nulls
     * are accepted; they occur when the exception came before the objects were created.
     */
    private void closeQuietly(Document document, FileOutputStream out) {
        try {
            if (document != null && document.isOpen())
                document.close();
        } catch (Exception e) {
            Log.e(TicketTask.class.getName(), e.toString());
        }
        try {
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(TicketTask.class.getName(), e.toString());
        }
    }

    /**
     * Wraps the settings into the custom separator. It is used with 3/3 for section breaks and 1/2
     * for the leaders in table cells, and thickness is the stroke width in points.
     */
    private CustomDashedLineSeparator createDashedLineSeparator(Float dash, Float gap, Float thickness) {

        CustomDashedLineSeparator sp = new CustomDashedLineSeparator();
        sp.setDash(dash);
        sp.setGap(gap);
        sp.setLineWidth(thickness);
        return sp;
    }

    /**
     * A solid rule, placed as a Chunk after a label, so it fills the rest of that line as a space
     * to write on.
     */
    private LineSeparator createLineSeparator(Float thickness) {

        LineSeparator lineSeparator = new LineSeparator();
        lineSeparator.setLineWidth(thickness);
        return lineSeparator;
    }

    /**
     * Draws the separator as a dashed stroke, dash units on and gap units off, instead of the
     * parent's dot pattern; gap and lineWidth are inherited fields. phase shifts where the pattern
     * starts: with the default 2.5 and a 3/3 pattern, the first dash is only 0.5 long.
     */
    class CustomDashedLineSeparator extends DottedLineSeparator {

        protected float dash = 5;

        public float getDash() {
            return dash;
        }

        public void setDash(float dash) {

            this.dash = dash;
        }

        protected float phase = 2.5f;

        public float getPhase() {
            return phase;
        }

        public void setPhase(float phase) {

            this.phase = phase;
        }

        @Override
        public void draw(PdfContentByte canvas, float llx, float lly, float urx, float ury, float y) {

            // saveState and restoreState keep this width and dash pattern from affecting whatever
            // is drawn afterwards on the same canvas.
            canvas.saveState();
            canvas.setLineWidth(this.lineWidth);
            canvas.setLineDash(dash, gap, phase);
            // drawLine, inherited from the parent, works out the horizontal extent from llx and
            // urx and strokes it at height y.
            drawLine(canvas, llx, urx, y);
            canvas.restoreState();
        }
    }

    /**
     * Builds a borderless cell with 2 points of padding in the shared font. With dash set, a fine
     * dashed leader (1 on, 2 off) follows the text inside the same phrase and fills the rest of
     * the cell width.
     */
    private PdfPCell createCell(String content, Boolean dash) {

        Phrase phrase = new Phrase(content, font);

        if (dash)
            phrase.add(new Chunk(createDashedLineSeparator(1f, 2.0f, 0.2f)));

        PdfPCell cell = new PdfPCell(phrase);
        cell.setPadding(2f);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    /**
     * Builds a centered cell with the given background color and its own font, independent of the
     * shared one.
     */
    private PdfPCell create(String content, BaseColor color, Font font) {

        PdfPCell cell = new PdfPCell(new Phrase(content, font));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(color);
        return cell;
    }

    /**
     * Parses an order's voucher JSON with a plain Gson instance. A syntax error yields null
     * instead of an exception, so callers see the failure only when they read a field.
     */
    private DeliveryVoucherJSON createJSON(String data) {

        Gson gson = new Gson();
        Type type = new TypeToken<DeliveryVoucherJSON>() {
        }.getType();

        try {
            DeliveryVoucherJSON json = gson.fromJson(data, type);
            return json;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Parses a JSON array of partial orders, each carrying its own parsed voucher. A syntax error
     * yields null.
     */
    private List<com.zalmerel.distributor.persistence.domain.Order> createPartialOrderJSON(String data) {

        Gson gson = new Gson();
        Type type = new TypeToken<List<com.zalmerel.distributor.persistence.domain.Order>>() {
        }.getType();

        try {
            List<com.zalmerel.distributor.persistence.domain.Order> json = gson.fromJson(data, type);
            return json;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Runs on the main thread after doInBackground. A true result gives the callback the output
     * folder and every started file path; the false branch sends an empty path and an empty list.
     * A null callback is allowed and simply gets nothing.
     */
    @Override
    protected void onPostExecute(Boolean result) {

        if (callback != null) {
            if (result)
                callback.onFinish(true, path.getAbsolutePath(), files);
            else
                callback.onFinish(false, "", new ArrayList<>());
        }
    }

    /**
     * Receives the outcome of the task: a status flag, the output folder and the list of files it
     * started.
     */
    public interface IGeneratePDF {
        void onFinish(Boolean status, String path, List<String> files);
    }

    /**
     * Fills the given voucher with fixed sample values for one order: one provider with two
     * products, quantities 10 and 20, an empty contact email and no message. It changes and
     * returns the same object.
     */
    private DeliveryVoucherJSON createTemplate(DeliveryVoucherJSON json) {

        json.OrderNo = "457694-1110";
        json.RemName = "Mario Lopez Vega";
        json.BuyDate = "25/Jun/2020 4:33:55 PM";
        json.AprovalDate = "25/Jun/2020 5:03:00 PM";
        json.SalesOrderNumber = "C457694";

        json.DestName = "Ana Lopez";
        json.DestAddress = "calle Ejemplo No 1, Ciudad Ejemplo";
        json.DestPhone = "+1 555-010-0000";
        json.DestWorkPhone = "-";
        json.DestCellPhone = "+1 555-010-0000";
        json.DestCI = "-";
        json.DestAlterName = "-";

        ProviderProduct provider = new ProviderProduct();
        provider.IdProvider = 322L;

        List<Product> products = new ArrayList<>();

        Product pr = new Product();
        pr.ProductCode = "322-0-54772";
        pr.ProductName = "Riñonada de Res (2 kg)";
        pr.Quantity = 10L;
        products.add(pr);

        pr = new Product();
        pr.ProductCode = "322-0-54773";
        pr.ProductName = "Filete de Res (1 kg)";
        pr.Quantity = 20L;
        products.add(pr);

        provider.products = products;

        json.contactEmail = "";
        json.Message = null;

        json.providerProduct = new ArrayList<>();
        json.providerProduct.add(provider);

        return json;
    }
}
