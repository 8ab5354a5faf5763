/*
 * Prints delivery vouchers for orders or remittances on a network receipt printer, off the UI
 * thread. One constructor takes ready-made text in buffer. The others take transaction IDs, and
 * doInBackground first turns each ID into a text block through preparePrintData. That step reads
 * the order or remittance through the persistence controller and wraps every line with newText.
 * The blocks are then written one by one over a plain TCP socket, with accented letters replaced
 * and a pause after each block, while onProgressUpdate reports the step on the shared dialog and
 * onPostExecute dismisses it and toasts the result or the stored error.
 */
package com.zalmerel.distributor.logic.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.persistence.domain.DeliveryVoucherJSON;
import com.zalmerel.distributor.persistence.domain.Order;
import com.zalmerel.distributor.persistence.domain.Product;
import com.zalmerel.distributor.persistence.domain.ProviderProduct;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.printer.Utility;
import com.zalmerel.distributor.view.activity.PrinterThermalActivity;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.widget.ProgressBarDialog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PrintNetworkTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Parallel to specialChars: the character at index i here replaces the one at the same index
     * there, so both strings must keep equal length and order. The last six entries are identical
     * in both strings, so those letters stay unchanged.
     */
    public static final String replaceChars = "UuAaEeIiOoUuNnÅÆØåæø";
    public static final String specialChars = "ÜüÁáÉéÍíÓóÚúÑñÅÆØåæø";
    private Context context;
    private ProgressBarDialog progressBarDialog;
    /**
     * Selects the work: 0 builds order vouchers, 999 prints buffer as given, and any other value
     * builds remittance vouchers.
     */
    private int action;
    private String hostname;
    private int port;
    private IPersistenceController persistenceController;
    private List<String> transactionIds;
    /**
     * Text blocks sent to the printer, one per document; filled by preparePrintData unless
     * supplied through the buffer-only constructor.
     */
    private List<String> buffer;
    /**
     * Text of the last caught exception, shown by onPostExecute when the task returns false.
     */
    private String error = "";
    private IDistributor session;

    /**
     * Uses the given printer address and port; transactionIds are turned into voucher text before
     * printing.
     */
    public PrintNetworkTask(Context context, String hostname, int port, List<String> transactionIds, int action, ProgressBarDialog  progressBarDialog, IPersistenceController persistenceController, IDistributor session) {
        this.context = context;
        this.hostname = hostname;
        this.port = port;
        this.transactionIds = transactionIds;
        this.action = action;
        this.persistenceController = persistenceController;
        this.buffer = new ArrayList<String>();
        this.progressBarDialog = progressBarDialog;
        this.session = session;
    }

    /**
     * Prints already prepared text: action is set to 999 so doInBackground skips preparation, and
     * transactionIds and persistenceController stay null because only the preparation path and
     * progress modes 1 and 2 read them.
     */
    public PrintNetworkTask(Context context, String hostname, int port, List<String> buffer, ProgressBarDialog progressBarDialog, IDistributor session){
        this.context = context;
        this.hostname = hostname;
        this.port = port;
        this.buffer = buffer;
        this.progressBarDialog = progressBarDialog;
        this.session = session;
        this.action = 999;
    }

    public PrintNetworkTask(Context context, List<String> transactionIds, int action, ProgressBarDialog progressBarDialog, IPersistenceController persistenceController, IDistributor session) {
        this.context = context;

        // Printer address and port come from preferences; parseInt throws NumberFormatException
        // here, on the caller's thread, if the stored port is not a number.
        this.hostname = Preferences.getStringPreference(context, "PRINTER_ADDRESS", "192.168.1.88");
        this.port = Integer.parseInt(Preferences.getStringPreference(context, "PRINTER_PORT", "9100"));

        this.transactionIds = transactionIds;
        this.action = action;
        this.persistenceController = persistenceController;
        this.buffer = new ArrayList<String>();
        this.progressBarDialog = progressBarDialog;
        this.session = session;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the 1-based count of the item just handled and values[1] the mode: 0
        // printing the buffer, 1 preparing orders, 2 preparing remittances. For example
        // publishProgress(3, 1) with five IDs shows order 3 of 5.
        String text = "Imprimiendo " + values[0] + " de " + this.buffer.size();

        if (values[1] == 1)
            text = "Preparando las órdenes " + values[0] + " de " + this.transactionIds.size();
        else if (values[1] == 2)
            text = "Preparando las remesas " + values[0] + " de " + this.transactionIds.size();

        // Any failure updating the dialog is ignored so progress reporting cannot stop the task.
        try {
            progressBarDialog.setProgressSubTitle(text);
        } catch (Exception e) {
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The buffer is built before connecting. A RuntimeException during this, such as a
        // non-numeric ID or CHAR_PER_LINE preference, ends the task with false before any
        // connection is made.
        if (this.action != 999) {
            try {
                this.preparePrintData();
            } catch (RuntimeException e) {
                error = e.toString();
                Log.e(PrintNetworkTask.class.getName(), "Error: " + e.toString());
                return false;
            }
            Log.e(PrinterThermalActivity.class.getName(), "sdsd");
        }

        Socket socket = null;
        try {
            Log.e(PrintNetworkTask.class.getName(), "INIT PRINTER");

            // Each run opens a new connection; an IOException from connecting or writing is caught
            // below and returns false.
            socket = new Socket(hostname, port);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());

            out.write(27); // initialize printer (ESC @)
            out.write(64);

            for (int i = 0; i < buffer.size(); i++) {
                String st = buffer.get(i);

                // Runs once per buffered block: the text, then the first spacer bytes, then either
                // the cut bytes or a second spacer depending on PAPER_CUT.
                for (int j = 0; j < 1; j++) {
                    // Letters listed in specialChars are swapped before the string is encoded with
                    // the platform default charset.
                    out.write(replaceSpecialChars(st).getBytes());

                    byte[] ESCAndSpacer = {27, 100, 5};
                    out.write(ESCAndSpacer);

                    // PAPER_CUT is read again for each block and defaults to true when unset.
                    Boolean cut = Preferences.getBooleanPreference(context, "PAPER_CUT", true);

                    if (cut) {
                        byte[] FeedAndCut = {29, 86, 48};
                        out.write(FeedAndCut);
                    } else {
                        byte[] finalSpacer = {27, 100, 5};
                        out.write(finalSpacer);
                    }
                }

                // Reported after the block is written, so the count is 1-based and reaches
                // buffer.size() on the last block.
                publishProgress(i + 1, 0);

                try {
                    Log.e("Pinter","En espera para que cortes el papel");
                    // Two-second pause after every block, including the last; an interruption only
                    // prints the trace and printing continues.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            out.flush();
            out.close();
            socket.close();

            Log.e(PrintNetworkTask.class.getName(), "FINISH PRINTER");

            return true;
        } catch (IOException e) {
            error = e.toString();
            Log.e(PrintNetworkTask.class.getName(), "Error: " + e.toString());
            return false;
        } finally {
            // Closing again in finally covers the paths where an exception skipped the close
            // above; closing an already closed socket has no effect.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Replaces every occurrence of each character of specialChars with the character at the same
     * index in replaceChars; for example "Teléfono" becomes "Telefono" and "Ñ" becomes "N".
     */
    private String replaceSpecialChars(String st) {
        for (int i = 0; i < specialChars.length(); i++) {
            st = st.replace(Character.toString(specialChars.charAt(i)), Character.toString(replaceChars.charAt(i)));
        }
        return st;
    }

    /**
     * Builds one block per ID in the order of transactionIds; action 0 means orders, any other
     * value remittances, and the progress mode 1 or 2 matches that choice.
     */
    private void preparePrintData() {
        for (int i = 0; i < transactionIds.size(); i++) {
            if (this.action == 0) {
                this.buffer.add(prepareOrder(transactionIds.get(i)));
                publishProgress(i + 1, 1);
            } else {
                this.buffer.add(prepareRemittance(transactionIds.get(i)));
                publishProgress(i + 1, 2);
            }
        }
    }

    private String prepareRemittance(String id) {
        StringBuffer stringBuffer = new StringBuffer();
        // The ID string is parsed as a long, so a non-numeric ID throws NumberFormatException,
        // which doInBackground catches.
        ERemittance e = this.persistenceController.getRemittanceRepository().getRemittance(Long.valueOf(id));

        stringBuffer.append(newText("COMPROBANTE DE ENTREGA", context));
        stringBuffer.append(newText("No. " + e.getRemittanceID(), context));
        stringBuffer.append(newText("Entregado por:", context));
        stringBuffer.append(newText("Nombre:", context));
        stringBuffer.append(newText("No. Ident.:", context));
        stringBuffer.append(newText("Conformidad con la entrega: Si ___ No ___", context));
        stringBuffer.append(newText("Firma del cliente:", context));
        // The signature section ends with a blank line and a separator, then the detail section
        // follows.
        stringBuffer.append(new PrinterOptions().newLine());
        stringBuffer.append(new PrinterOptions().addLineSeparator());
        stringBuffer.append("\r\n");

        stringBuffer.append(new PrinterOptions().newLine());
        stringBuffer.append(newText("RemitExpress".toUpperCase(), context));
        // normalizeSpace inside newText turns the embedded newline into a single space, so this
        // text is wrapped like any other line.
        stringBuffer.append(newText("Vale de entrega ".toUpperCase() + "\nNo. " + e.getRemittanceID(), context));
        stringBuffer.append("\r\n");

        stringBuffer.append(newText("REMITENTE: ".toUpperCase() + e.getClientName(), context));
        stringBuffer.append(newText("Cantidad: " + "$" + Utils.getFormatDouble(e.getAmount()), context));
        stringBuffer.append("\r\n");

        stringBuffer.append(newText("Destinatario: ".toUpperCase() + e.getRecipientName(), context));
        stringBuffer.append(newText("Teléfono: " + e.getRecipientPhone(), context));
        stringBuffer.append(newText("Dirección: " + e.getRecipientAddress(), context));
        stringBuffer.append(newText("Municipio: " + e.getRecipientLocality(), context));
        stringBuffer.append(newText("Provincia: " + e.getRecipientProvince(), context));

        return stringBuffer.toString();

    }

    private String prepareOrder(String id) {
        StringBuffer stringBuffer = new StringBuffer();
        EOrder eOrder = this.persistenceController.getOrderRepository().getOrder(Long.valueOf(id),session);
        // The voucher fields printed below come from the JSON stored on the order; createJSON
        // returns null when that JSON is malformed.
        DeliveryVoucherJSON voucher = this.createJSON(eOrder.getValeJson());

        //###########Inicio de encabezado

        stringBuffer.append(newText("COMPROBANTE DE ENTREGA", context));
        stringBuffer.append(newText("No. " + voucher.OrderNo, context));

        if (voucher.orderReposition) {
            stringBuffer.append(newText("REPOSICION: ".toUpperCase(), context));
            stringBuffer.append(newText(("Orden: " + voucher.OrderNo).toUpperCase(), context));
        }

        stringBuffer.append(newText("Entregado por:", context));
        stringBuffer.append(newText("Nombre:", context));
        stringBuffer.append(newText("CI:", context));
        stringBuffer.append(newText("Conformidad con la entrega: Si ___ No ___", context));
        stringBuffer.append(newText("Firma del cliente:", context));
        stringBuffer.append(new PrinterOptions().newLine());
        stringBuffer.append(new PrinterOptions().addLineSeparator());
        stringBuffer.append("\r\n");

        //############Final de encabezado

        //Inicio de detalles
        stringBuffer.append(new PrinterOptions().newLine());

        //##Parte general de la orden##
        stringBuffer.append(newText("shop.example", context));
        stringBuffer.append(newText("COMPRAS DESDE EL EXTERIOR".toUpperCase(), context));
        stringBuffer.append(newText("ENTREGA EN TODA CUBA".toUpperCase(), context));
        stringBuffer.append("\r\n");

        stringBuffer.append(newText("VALE DE ENTREGA:", context));
        stringBuffer.append(newText("Orden: " + voucher.OrderNo, context));

        // Records whether the express or reposition block already ended with a blank line, so the
        // blank line after the order number is added only when neither did.
        boolean v = false;

        if (voucher.ExpressDelivery) {
            stringBuffer.append(newText("Entrega urgente".toUpperCase(), context));
            stringBuffer.append("\r\n");
            v = true;
        }

        if (voucher.orderReposition) {
            stringBuffer.append(newText("REPOSICION".toUpperCase() + " Orden: " + voucher.OrderNo, context));
            stringBuffer.append("\r\n");
            v = true;
        }

        if (!v) stringBuffer.append("\r\n");

        stringBuffer.append(newText("REMITENTE: ".toUpperCase() + voucher.RemName, context));
        stringBuffer.append(newText("Comprado: " + voucher.BuyDate, context));
        stringBuffer.append(newText("Aprobado: " + voucher.AprovalDate, context));
        stringBuffer.append(newText("Orden de pago: " + voucher.SalesOrderNumber, context));
        stringBuffer.append("\r\n");

        stringBuffer.append(newText("DESTINATARIO: ".toUpperCase() + voucher.DestName, context));
        stringBuffer.append(newText("Dirección: " + voucher.DestAddress, context));
        stringBuffer.append(newText("Teléfono: " + voucher.DestPhone, context));
        stringBuffer.append(newText("Teléfono de trabajo: " + voucher.DestWorkPhone, context));
        stringBuffer.append(newText("Celular: " + voucher.DestCellPhone, context));
        stringBuffer.append(newText("CI: " + voucher.DestCI, context));
        stringBuffer.append(newText("Nombre alternativo: " + voucher.DestAlterName, context));
        stringBuffer.append("\r\n");

        //###PRODUCTOS###

        if (voucher.PartialDelivery) {
            // For partial deliveries the courier from the stored order entity is printed next to
            // the label.
            stringBuffer.append(newText("Entrega parcial".toUpperCase() + " " + eOrder.getCourrier(), context));
            stringBuffer.append(newText("En esta entrega recibira los siguientes productos:",context));
            stringBuffer.append("\r\n");
        }
        else {
            stringBuffer.append(newText("PRODUCTOS:", context));
        }

        // Products are grouped by provider: the provider ID line, then one "quantity x name" line
        // per product, then a blank line.
        for (int j = 0; j < voucher.providerProduct.size(); j++) {
            ProviderProduct providerProduct = voucher.providerProduct.get(j);
            stringBuffer.append(newText(providerProduct.IdProvider.toString(), context));

            for (int k = 0; k < providerProduct.products.size(); k++) {
                Product product = providerProduct.products.get(k);
                stringBuffer.append(newText(product.Quantity + " x " + product.ProductName, context));
            }

            stringBuffer.append("\r\n");
        }

        if (voucher.Message != null) {
            stringBuffer.append(newText("Mensaje de " + voucher.RemName + " para " + voucher.DestName, context));
            stringBuffer.append(newText(voucher.Message, context));
            stringBuffer.append("\r\n");
        }

        stringBuffer.append( new PrinterOptions().addLineSeparator());
        stringBuffer.append("\r\n");
        stringBuffer.append("\r\n");

        //#####Verificando si la orden es parcial
        try{
            // Lists the products of the other partial orders, parsed from the order's
            // partial-orders JSON. Any exception here, including a null parse result reaching the
            // loop, is only logged, so the footer below is still printed.
            if(voucher.PartialDelivery){
                stringBuffer.append(newText("La orden ademas contiene los siguientes productos que seran entregados por otro distribuidor:",context));
                stringBuffer.append("\r\n");
                List<Order> partialOrders = this.createPartialOrderJSON(eOrder.getPartialOrders());

                for(Order ed : partialOrders){
                    stringBuffer.append(newText(("Parcial " + ed.courrier),context));

                    for(ProviderProduct pd : ed.jsonDeliveryVoucher.providerProduct){
                        for(int k = 0; k < pd.products.size(); k++){
                            Product product = pd.products.get(k);
                            // These lines go through Utility.newText with 22 rather than this
                            // class's newText, so they do not use the CHAR_PER_LINE preference.
                            stringBuffer.append(Utility.newText(product.Quantity + " x " + product.ProductName,22));
                        }
                    }
                }
            }
        }catch(Exception e){
            Log.e(PrintNetworkTask.class.getName(),e.toString());
        }


        // The footer follows whether or not the partial-order section succeeded.
        stringBuffer.append(new PrinterOptions().addLineSeparator());
        stringBuffer.append("\r\n");
        stringBuffer.append(newText("Para compras desde el exterior", context));
        stringBuffer.append(newText("visita: www.shop.example", context));

        // A WhatsApp line is added only when the voucher carries a non-empty contact.
        if (!voucher.contactWhatsapp.isEmpty())
            stringBuffer.append(newText("whatsapp: " + voucher.contactWhatsapp, context));

        stringBuffer.append(newText("No. Orden: " + voucher.OrderNo, context));
        stringBuffer.append(newText("email: help@shop.example", context));

        return stringBuffer.toString();
    }

    /**
     * Wraps text into lines of at most CHAR_PER_LINE characters (default 34), breaking at that
     * column even inside a word, after normalizeSpace collapses and trims whitespace. Each full
     * line is trimmed and ends with CRLF, but the last chunk is not trimmed and gets " \r\n". With
     * a width of 4, "ABCD EFG" gives "ABCD\r\n" then " EFG \r\n"; empty text gives "".
     */
    public static String newText(String text1, Context context) {
        int charPerLine = Integer.parseInt(Preferences.getStringPreference(context, "CHAR_PER_LINE", "34"));

        int counter = 0;
        StringBuffer stringBuffer = new StringBuffer();
        List<String> arrays = new ArrayList<>();
        String text = StringUtils.normalizeSpace(text1);

        for (int i = 0; i < text.length(); i++) {
            // counter never exceeds charPerLine, so exactly one branch runs for each character,
            // and the character that finds the line full starts the next line.
            if (counter < charPerLine) {
                stringBuffer.append(text.charAt(i));
                counter++;

            } else if (counter == charPerLine) {
                String nLine = stringBuffer.toString().trim();
                nLine = nLine + "\r\n";
                arrays.add(nLine);
                stringBuffer = new StringBuffer();
                stringBuffer.append(text.charAt(i));
                counter = 1;
            }
        }

        if (stringBuffer.length() > 0) {
            stringBuffer.append(" \r\n");
            arrays.add(stringBuffer.toString());
        }

        return TextUtils.join("", arrays);
    }

    /**
     * Parses a JSON array of Order objects; malformed JSON yields null instead of throwing.
     */
    private List<Order> createPartialOrderJSON(String body){
        Gson gson = new Gson();
        Type type = new TypeToken<List<Order>>(){}.getType();

        try {
            return gson.fromJson(body,type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    private DeliveryVoucherJSON createJSON(String body) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the full target type to Gson.
        Type valeType = new TypeToken<DeliveryVoucherJSON>() {
        }.getType();
        try {
            return gson.fromJson(body, valeType);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Boolean res) {
        // Runs on the UI thread after doInBackground; the dialog is dismissed in both outcomes
        // before the toast.
        progressBarDialog.dismiss();

        // res is never null here because doInBackground returns only the literals true and false.
        if (res)
            Toast.makeText(context, "Impresión satisfactoria", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(context, "Error: " + error, Toast.LENGTH_LONG).show();
    }
}
