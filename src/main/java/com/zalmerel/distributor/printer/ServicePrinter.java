/*
 * Prints a queue of delivery vouchers on a Bluetooth receipt printer from a background task and
 * reports progress and the final status to an IPrinter callback. The list passed in holds order
 * ids as strings. For each id the order is loaded from the repository, and its stored voucher JSON
 * is turned into a flat list of rows keyed by a numeric type code. That list is wrapped as a JSON
 * document whose "content" field a print method walks, turning each code into alignment, spacing
 * and write calls. The printer type given at construction picks both the row builder and the print
 * method, while mStatus is shared with the caller: 1 runs the loop, 3 pauses it, and any other
 * value stops it. mPrinted turns false for good once any page finds the printer disconnected, and
 * that value decides which callback onPostExecute makes.
 */
package com.zalmerel.distributor.printer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calnedor.hang.rtprinter.driver.HsBluetoothPrintDriver;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.domain.DeliveryVoucherJSON;
import com.zalmerel.distributor.persistence.domain.Order;
import com.zalmerel.distributor.persistence.domain.Product;
import com.zalmerel.distributor.persistence.domain.ProviderProduct;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.common.JsonUtils;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Boolean result is mPrinted, and each progress value is the number of orders processed so
 * far.
 */
public class ServicePrinter extends AsyncTask<String, Integer, Boolean> {

    /**
     * Receives progress (status 2) on every processed order and one final call from onPostExecute;
     * onProgressUpdate skips it when null.
     */
    IPrinter mCallback;
    /**
     * Index of the next order to load in mListPages, which also equals the number already
     * processed; it is the count sent with progress and with the final callback.
     */
    int real = 0;
    int total = 0;
    /**
     * Loop control shared with the caller: 1 keeps printing, 3 pauses, and -1 and 4 survive to the
     * final callback, while doInBackground resets every other value to 0.
     */
    int mStatus = 0;
    /**
     * 0 selects the MHT80 path, 1 and 3 the Rongta path, and 2 the generic Bluetooth path; any
     * other value prints nothing but still advances through the list.
     */
    int mTypePrinter = 0;
    HsBluetoothPrintDriver mBLUETOOTH_PRINTER;
    /**
     * Order ids as decimal strings; printer() parses each with Long.valueOf before loading the
     * order.
     */
    ArrayList<String> mListPages;
    String mError = "";
    // False once a print method finds the printer disconnected.
    boolean mPrinted = true;

    IPersistenceController iPersistenceController;
    Context mContext;
    private IDistributor session;

    /**
     * Only stores references; mTypePrinter is an int, so unboxing a null aTypePrinter throws
     * NullPointerException here.
     */
    public ServicePrinter(IPrinter aCallback, Context aContext, HsBluetoothPrintDriver aBLUETOOTH_PRINTER, ArrayList<String> aListPage, Integer aTypePrinter, IPersistenceController iPersistenceController, IDistributor session) {
        mCallback = aCallback;
        mListPages = aListPage;
        mContext = aContext;
        mBLUETOOTH_PRINTER = aBLUETOOTH_PRINTER;
        mTypePrinter = aTypePrinter;

        this.iPersistenceController = iPersistenceController;
        this.session = session;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mCallback != null) {
            // Status 2 marks a progress report. values[0] is real after its increment, so the
            // first finished order reports 1, not 0.
            mCallback.onPrinter(2, values[0], "");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        total = mListPages.size();
        // Status 1 is what lets the loop in printer() start, so a status set by the caller before
        // execution is overwritten here.
        mStatus = 1;
        try {
            // Short pause before the first page; an interruption is only logged and printing goes
            // on.
            Thread.sleep(200);
            Log.e("Pinter", "preparando la impresora");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        printer();
        // Both branches stop the driver and return mPrinted and differ only in the status left
        // behind. For example, a normal run ends with status still 1, which becomes 0, so
        // onPostExecute reports (0, count, "").
        if (mStatus == -1) {
            mBLUETOOTH_PRINTER.stop();
            return mPrinted;
        } else {
            if (mStatus != 4) mStatus = 0;
            mBLUETOOTH_PRINTER.stop();
            return mPrinted;
        }
    }

    /**
     * Polled from outside the task; while printing it reads 1, or 3 while paused.
     */
    public int getStatusPrinter(){
        return mStatus;
    }

    /**
     * Walks mListPages from real while status is 1, building and printing each voucher. It then
     * handles a pause by waiting and re-entering itself.
     */
    private void printer() {
        // Stops when the caller changes the status or when every id has been processed; real is
        // re-read on every pass, so onUpdateRealPosition can move it.
        while (mStatus == 1 && real < mListPages.size()) {
            Log.e("Printer", "Imprimiendo");

            EOrder eOrder = iPersistenceController.getOrderRepository().getOrder(Long.valueOf(mListPages.get(real)), session);
            //imprimir documento
            if (mTypePrinter == 1) {
                Log.e("Printer", "Imprimiendo Rongta RPP300");
                // The print call sits on the left of &&, so it runs for every order even after an
                // earlier failure, while a single false keeps mPrinted false for the rest of the
                // run.
                mPrinted = printBillFromOrderRongta(onPrinterRongta(eOrder)) && mPrinted;
            } else if (mTypePrinter == 0) {
                Log.e("Printer", "Imprimiendo MHT80");
                mPrinted = printBillFromOrderMHT80(onPrinterMHT80(eOrder)) && mPrinted;
            } else if (mTypePrinter == 2) {
                Log.e("Printer", "Imprimiendo BlueTooth Printer");
                mPrinted = onPrinterFromOrderBlueTooth(onPrinterBlueTooth(eOrder)) && mPrinted;
            } else if (mTypePrinter == 3) {
                Log.e("Printer", "Imprimiendo Rongta RPP300-E");
                mPrinted = printBillFromOrderRongta(onPrinterRongta(eOrder)) && mPrinted;
            }
            // Incremented before publishing so progress counts finished orders; an unknown printer
            // type still advances here.
            real++;
            //Actualizar el grafico de progreso
            publishProgress(real);
            try {
                Log.e("Pinter", "En espera para que cortes el papel");
                // Fixed ten second wait after every order, the last included, so three orders take
                // at least 30.2 seconds with the initial pause.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Status 3 means paused: after a one second wait the method calls itself, which resumes
        // the loop from real if the status is back to 1, or waits again if it is still 3.
        if (mStatus == 3) {
            Log.e("Printer", "En espera de reanudacion de la impresion");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            printer();
        }
    }

    /**
     * Written by the caller to pause (3), resume (1) or stop the loop; the new value takes effect
     * at the next loop check, after the current order and its wait.
     */
    public void onUpdateStatusPrinter(Integer aStatus){
        mStatus = aStatus;
    }

    /**
     * Moves the loop to another index; a value at or past the list size ends the loop at its next
     * check.
     */
    public void onUpdateRealPosition(Integer aRealPosition){
        real = aRealPosition;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // result is mPrinted, so a disconnection anywhere in the run turns the final status into
        // -1 with mError as the message.
        if(result){
            mCallback.onPrinter(mStatus,real,"");
        }
        else{
            mStatus = -1;
            mCallback.onPrinter(mStatus, real, mError);
        }
    }

    /**
     * The status argument is 2 for progress and the final mStatus or -1 at the end; the Integer is
     * the processed count in both cases.
     */
    public interface IPrinter {
        void onPrinter(Integer aStatus, Integer aTotal, String aMessage);
    }

    /**
     * Generic Bluetooth path: walks the row document and encodes each text row as ISO-8859-1 bytes
     * followed by a feed line. It returns false only when the printer is not connected.
     */
    public boolean onPrinterFromOrderBlueTooth(String aContentPrinter) {
        if (mBLUETOOTH_PRINTER.IsNoConnection()) return false;
        mBLUETOOTH_PRINTER.Begin();
        // Sends an empty write through the activity's static driver before any content.
        BluetoothPrinterActivity.BLUETOOTH_PRINTER.write(new byte[]{});

        try {
            // A builder that failed returns "", which throws JSONException here, so only the
            // opening feeds reach the paper and the method still returns true.
            JSONObject print = new JSONObject(aContentPrinter);
            mBLUETOOTH_PRINTER.LF();
            mBLUETOOTH_PRINTER.LF();
            mBLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            mBLUETOOTH_PRINTER.SetLineSpacing((byte) 30);


            // "content" holds the rows array as JSON text; each element is parsed again into an
            // object whose single key is the row type.
            JSONArray array = new JSONArray(print.getString("content"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = new JSONObject(array.getString(i));
                Iterator<String> iter = row.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        // The key picks the alignment mode, spacing and feeds. Keys with no case,
                        // such as the "3" row the builders add, print nothing.
                        switch (Integer.valueOf(key)) {
                            case 1:
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                                mBLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                                // &nbsp; is turned into a plain space before encoding.
                                mBLUETOOTH_PRINTER.write(row.getString(key).replace("&nbsp;", " ").getBytes("ISO-8859-1"));
                                mBLUETOOTH_PRINTER.write(PrinterCommands.FEED_LINE);
                                break;
                            case 0:
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                                mBLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                                mBLUETOOTH_PRINTER.write(row.getString(key).replace("&nbsp;", " ").getBytes("ISO-8859-1"));
                                mBLUETOOTH_PRINTER.write(PrinterCommands.FEED_LINE);
                                break;
                            case 2:
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                                mBLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                                mBLUETOOTH_PRINTER.write(row.getString(key).replace("&nbsp;", " ").getBytes("ISO-8859-1"));
                                mBLUETOOTH_PRINTER.write(PrinterCommands.FEED_LINE);
                                break;
                            case 40:
                                // Key 40 prints the bundled logo drawable as a bitmap and ignores
                                // the row's text.
                                byte[] byteBmp = PrinterCommands.decodeBitmap(Utils.image(R.drawable.logo_50x18, mContext));
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                                mBLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                                mBLUETOOTH_PRINTER.BT_Write(byteBmp);
                                break;
                            case 4:
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.LF();
                                // Key 4 does not set an alignment, so it keeps whatever mode the
                                // previous row left.
                                mBLUETOOTH_PRINTER.write(row.getString(key).replace("&nbsp;", " ").getBytes("ISO-8859-1"));
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.write(PrinterCommands.FEED_LINE);
                                break;
                            // Same as key 2 but with a second feed line after the text.
                            case 22:
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                                mBLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                                mBLUETOOTH_PRINTER.write(row.getString(key).replace("&nbsp;", " ").getBytes("ISO-8859-1"));
                                mBLUETOOTH_PRINTER.write(PrinterCommands.FEED_LINE);
                                mBLUETOOTH_PRINTER.write(PrinterCommands.FEED_LINE);
                                break;
                            case 21:
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.LF();
                                mBLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                                mBLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                                mBLUETOOTH_PRINTER.write(row.getString(key).replace("&nbsp;", " ").getBytes("ISO-8859-1"));
                                mBLUETOOTH_PRINTER.write(PrinterCommands.FEED_LINE);
                                break;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("Error catch json", e.toString());
        }
        // true here means only that the printer was connected at the start; JSON errors are
        // logged, not reported.
        return true;
    }

    /**
     * Rongta path, used for printer types 1 and 3: handles the same keys as the generic path
     * except 21 and 22, writes strings directly and adds no feed line after text rows.
     */
    public boolean printBillFromOrderRongta(String aContentPrinter) {
        if (mBLUETOOTH_PRINTER.IsNoConnection()) return false;
        mBLUETOOTH_PRINTER.Begin();
        BluetoothPrinterActivity.BLUETOOTH_PRINTER.BT_Write(new byte[]{});

        try {
            // An empty or malformed document is logged and the method still returns true.
            JSONObject print = new JSONObject(aContentPrinter);
            mBLUETOOTH_PRINTER.LF();
            mBLUETOOTH_PRINTER.LF();
            mBLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            mBLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
            JSONArray array = new JSONArray(print.getString("content"));

            for (int i = 0; i < array.length(); i++) {
                JSONObject row = new JSONObject(array.getString(i));
                Iterator<String> iter = row.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Unmatched keys, including 3, 21 and 22, are skipped without output.
                    switch (Integer.valueOf(key)) {
                        case 1:
                            mBLUETOOTH_PRINTER.LF();
                            mBLUETOOTH_PRINTER.LF();
                            mBLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                            mBLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            mBLUETOOTH_PRINTER.BT_Write(row.getString(key).replace("&nbsp;", " "));

                            break;
                        case 0:
                            mBLUETOOTH_PRINTER.LF();
                            mBLUETOOTH_PRINTER.LF();
                            mBLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                            mBLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            mBLUETOOTH_PRINTER.BT_Write(row.getString(key).replace("&nbsp;", " "));;
                            break;
                        case 2:
                            mBLUETOOTH_PRINTER.LF();
                            mBLUETOOTH_PRINTER.LF();
                            mBLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                            mBLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            mBLUETOOTH_PRINTER.BT_Write(row.getString(key).replace("&nbsp;", " "));
                            break;
                        case 40:
                            byte[] byteBmp = PrinterCommands.decodeBitmap(Utils.image(R.drawable.logo_50x18, mContext));
                            mBLUETOOTH_PRINTER.LF();
                            mBLUETOOTH_PRINTER.LF();
                            mBLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                            mBLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            mBLUETOOTH_PRINTER.BT_Write(byteBmp);
                            break;
                        case 4:
                            mBLUETOOTH_PRINTER.LF();
                            mBLUETOOTH_PRINTER.LF();
                            mBLUETOOTH_PRINTER.BT_Write(row.getString(key).replace("&nbsp;", " "));
                            mBLUETOOTH_PRINTER.LF();
                            mBLUETOOTH_PRINTER.LF();
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("Error catch json", e.toString());
        }
        return true;
    }

    /**
     * MHT80 path: uses the activity's static driver for the connection check and text, with line
     * spacing 10 instead of 30, and ends with a paper cut.
     */
    public boolean printBillFromOrderMHT80(String aContentPrinter) {
        if (BluetoothPrinterActivity.BLUETOOTH_PRINTER.IsNoConnection()) return false;
        BluetoothPrinterActivity.BLUETOOTH_PRINTER.Begin();
        BluetoothPrinterActivity.BLUETOOTH_PRINTER.BT_Write(new byte[]{});

        try {
            JSONObject print = new JSONObject(aContentPrinter);
            BluetoothPrinterActivity.BLUETOOTH_PRINTER.LF();
            BluetoothPrinterActivity.BLUETOOTH_PRINTER.LF();
            BluetoothPrinterActivity.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BluetoothPrinterActivity.BLUETOOTH_PRINTER.SetLineSpacing((byte) 10);
            JSONArray array = new JSONArray(print.getString("content"));

            for (int i = 0; i < array.length(); i++) {
                JSONObject row = new JSONObject(array.getString(i));
                Iterator<String> iter = row.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    switch (Integer.valueOf(key)) {
                        case 1:
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.LF();
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.LF();
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.SetLineSpacing((byte) 10);
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.BT_Write(row.getString(key).replace("&nbsp;", " "));
                            break;
                        case 0:
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.LF();
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.LF();
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.SetLineSpacing((byte) 10);
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.BT_Write(row.getString(key).replace("&nbsp;", " "));
                            break;
                        case 2:
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.LF();
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.LF();
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.SetLineSpacing((byte) 10);
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.BT_Write(row.getString(key).replace("&nbsp;", " "));
                            break;
                        // The logo case goes through the instance driver with spacing 30, unlike
                        // the text cases in this method.
                        case 40:
                            byte[] byteBmp = PrinterCommands.decodeBitmap(Utils.image(R.drawable.logo_50x18, mContext));
                            mBLUETOOTH_PRINTER.LF();
                            mBLUETOOTH_PRINTER.LF();
                            mBLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                            mBLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            mBLUETOOTH_PRINTER.BT_Write(byteBmp);
                            break;
                        case 4:
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.LF();
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.LF();
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.BT_Write(row.getString(key).replace("&nbsp;", " "));
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.LF();
                            BluetoothPrinterActivity.BLUETOOTH_PRINTER.LF();
                            break;
                    }
                }
            }
            // The cut runs only after the whole document has parsed; a JSON error skips it.
            BluetoothPrinterActivity.BLUETOOTH_PRINTER.CutPaper();
        } catch (JSONException e) {
            Log.e("Error catch json", e.toString());
        }
        return true;
    }

    /**
     * Maps the order's stored voucher JSON onto DeliveryVoucherJSON with Gson.
     */
    private DeliveryVoucherJSON getValeJSON(String aValeJSON) {
        Gson gson = new Gson();
        Type type = new TypeToken<DeliveryVoucherJSON>() {
        }.getType();
        DeliveryVoucherJSON vale = gson.fromJson(aValeJSON, type);
        return vale;
    }

    /**
     * Builds the row document for the Rongta and MHT80 paths: a sign-off block, a header, voucher
     * and recipient details, products grouped by provider, other partial shipments and a footer.
     * It returns "" on JSONException.
     */
    private String onPrinterRongta(EOrder eOrder) {
        try {
            DeliveryVoucherJSON vale = getValeJSON(eOrder.getValeJson());

            JSONObject orderJSON = new JSONObject();
            // Each entry maps one type code to one line of text; createRow may add several entries
            // when it wraps text.
            ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
            rows.addAll(createRow("1", "Comprobante de entrega".toUpperCase()));
            // Spacer rows: in wrap mode normalizeSpace turns "\n" into an empty string, so
            // createRow falls back to one row still holding "\n".
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("1", "" + vale.OrderNo));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", "Entregado por: ___________________"));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", "Nombre: _________________________"));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", ""));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", "Conformidad con la entrega: Si ___ No ___"));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", "Firma: ______________"));
            rows.addAll(createRow("1", "\n"));
            // The reposition line appears here in the sign-off block and again below in the
            // voucher block.
            if (vale.orderReposition) {
                rows.addAll(createRow("0", ("REPOSICION: Orden " + vale.OrderNo).toUpperCase()));
                rows.addAll(createRow("1", "\n"));
            }
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("1", mContext.getString(R.string.print_line_bs58bt)));
            rows.addAll(createRow("3", ""));
            rows.addAll(createRow("0", "tienda.example".toUpperCase()));
            rows.addAll(createRow("0", "Compras desde el exterior".toUpperCase()));
            rows.addAll(createRow("0", "entrega en toda Cuba".toUpperCase()));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", "Vale de Entrega:".toUpperCase()));
            rows.addAll(createRow("0", "Orden: " + vale.OrderNo));
            // Records whether an express or reposition line already added a blank row; if neither
            // did, one blank row is still added so the spacing stays the same.
            Boolean v = false;
            if (vale.ExpressDelivery) {
                rows.addAll(createRow("0", "Entrega urgente".toUpperCase()));
                rows.addAll(createRow("1", "\n"));
                v = true;
            }
            if (vale.orderReposition) {
                rows.addAll(createRow("0", "REPOSICION".toUpperCase() + " Orden: " + vale.OrderNo.toUpperCase()));
                rows.addAll(createRow("1", "\n"));
                v = true;
            }
            if (!v) {
                rows.addAll(createRow("1", "\n"));
            }
            rows.addAll(createRow("0", "Remitente: ".toUpperCase() + vale.RemName));
            rows.addAll(createRow("0", "Comprado: " + vale.BuyDate));
            rows.addAll(createRow("0", "Aprobado: " + vale.AprovalDate));
            rows.addAll(createRow("0", "Orden de pago: " + vale.SalesOrderNumber));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", "Destinatario: ".toUpperCase() + vale.DestName));
            rows.addAll(createRow("0", "Direccion: " + vale.DestAddress));
            rows.addAll(createRow("0", "Telefono: " + vale.DestPhone));
            rows.addAll(createRow("0", "Telefono del trabajo: " + vale.DestWorkPhone));
            rows.addAll(createRow("0", "Celular: " + vale.DestCellPhone));
            rows.addAll(createRow("0", "" + vale.DestCI));
            rows.addAll(createRow("0", "Nombre Alternativo: " + vale.DestAlterName));
            rows.addAll(createRow("1", "\n"));
            if (vale.PartialDelivery) {
                // The partial heading uses the courier stored on the order entity, not the
                // voucher.
                rows.addAll(createRow("0", "Entrega Parcial".toUpperCase() + " " + eOrder.getCourrier()));
                rows.addAll(createRow("0", "En esta entrega recibira los siguientes productos:"));
                rows.addAll(createRow("1", "\n"));
            } else {
                rows.addAll(createRow("0", "Productos:".toUpperCase()));
            }


            // Each provider gets its id line, then a name line and a quantity line per product;
            // the quantity type "2" becomes "0" in wrap mode.
            for (ProviderProduct prod : vale.providerProduct) {
                rows.addAll(createRow("0", String.valueOf(prod.IdProvider)));
                for (Product item : prod.products) {
                    rows.addAll(createRow("0", item.ProductName));
                    rows.addAll(
                            createRow(
                                    "2",
                                    "Cantidad: " + item.Quantity
                            )
                    );
                }
                rows.addAll(createRow("1", "\n"));
            }
            rows.addAll(createRow("1", vale.Message));
            rows.addAll(createRow("1", "\n"));
            // Catches any exception, so a failure in the partial section cuts it short while the
            // footer below is still added. For example, malformed partial JSON gives a null list
            // and the loop throws.
            try {


                if (vale.PartialDelivery) {
                    rows.addAll(createRow("0", "La orden ademas contiene los siguientes productos que seran entregados por otro distribuidor:"));
                    rows.addAll(createRow("1", "\n"));
                    // The other shipments come from the order's separate partial-orders JSON, not
                    // from the voucher.
                    List<Order> partialOrders = createPartialOrderJSON(eOrder.getPartialOrders());

                    int k;
                    for (Order ed : partialOrders) {
                        rows.addAll(createRow("0", "Parcial " + ed.courrier));
                        for (ProviderProduct pd : ed.jsonDeliveryVoucher.providerProduct) {
                            for (k = 0; k < pd.products.size(); k++) {
                                Product product = pd.products.get(k);
                                // Quantity and product name are joined and passed through
                                // Utility.newText with 22 before createRow applies its own
                                // wrapping.
                                rows.addAll(createRow("0", Utility.newText(product.Quantity + "" + product.ProductName, 22)));
                            }
                        }
                        rows.addAll(createRow("1", "\n"));
                    }
                }
            } catch (Exception e) {
                Log.e(ServicePrinter.class.getName(), e.toString());
            }
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", mContext.getString(R.string.print_line_bs58bt)));
            rows.addAll(createRow("1", "Para compras desde el exterior"));
            rows.addAll(createRow("1", "visita: www.tienda.example"));
            // The contact line is added only when the voucher holds a non-empty value.
            if (!vale.contactWhatsapp.isEmpty()) {
                rows.addAll(createRow("0", "whatsapp: " + vale.contactWhatsapp));
            }
            rows.addAll(createRow("0", ""));
            rows.addAll(createRow("1", "\n\n"));
            rows.addAll(createRow("0", mContext.getString(R.string.print_line_bs58bt)));
            // All rows are serialised into "content", the one field the print methods read.
            orderJSON.put("content", JsonUtils.collectionMapToJson(rows));
            return orderJSON.toString();
        } catch (JSONException e) {
            Log.e("Error catch json", e.toString());
        }
        // Reached only after a JSONException; the print methods then fail to parse "" and print no
        // rows.
        return "";
    }

    /**
     * Applies the PRINTER_TEXT_ALIGNMENT preference: 0 keeps the given type, 1 forces "0" and 2
     * forces "2", and any other value keeps the type. For example, preference 2 turns a "1"
     * heading into "2".
     */
    private String getType(String type) {
        Integer textAlignment = Preferences.getIntPreference(mContext, "PRINTER_TEXT_ALIGNMENT", 0);
        if (textAlignment.intValue() == 0) {
            return type;
        } else if (textAlignment.intValue() == 1) {
            return "0";
        } else if (textAlignment.intValue() == 2) {
            return "2";
        }
        return type;
    }

    /**
     * Turns one line into row maps. Without the PRINTER_BLUETOOTH_SAVE_CHAR_PER_LINE preference it
     * makes a single row under the given type. With it, the text is wrapped by newText, one row
     * per piece, and keys pass through getType.
     */
    private List<HashMap<String, String>> createRow(String type, String value) {
        List<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
        if (Preferences.getBooleanPreference(mContext, "PRINTER_BLUETOOTH_SAVE_CHAR_PER_LINE", false)) {
            // Types 2 and 22 become "0" and are never wrapped, so quantity lines stay single rows.
            if ((type.equals("2") || type.equals("22"))) {
                type = "0";
                HashMap<String, String> row = new HashMap<String, String>();
                row.put(getType(type), value);
                records.add(row);
            } else {
                for (String sp : newText(value, mContext)) {
                    HashMap<String, String> row = new HashMap<String, String>();
                    row.put(getType(type), sp);
                    records.add(row);
                }
            }
            // newText returns nothing for text that normalises to empty or when its setting fails
            // to parse; the original value is then kept as one row so spacers survive.
            if (records.isEmpty()) {
                HashMap<String, String> row = new HashMap<String, String>();
                row.put(getType(type), value);
                records.add(row);
            }
        } else {
            // This branch never calls getType, so the alignment preference has no effect unless
            // wrap mode is on.
            HashMap<String, String> row = new HashMap<String, String>();
            row.put(type, value);

            records.add(row);
        }
        return records;
    }

    //PARTIAL DELIVERY
    private List<Order> createPartialOrderJSON(String body) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Order>>() {
        }.getType();
        List<Order> orders = null;
        try {
            orders = gson.fromJson(body, type);
        } catch (JsonSyntaxException e) {
            orders = null;
        }
        return orders;
    }

    /**
     * MHT80 and Rongta get the same content; only the print method differs.
     */
    private String onPrinterMHT80(EOrder eOrder) {
        return onPrinterRongta(eOrder);
    }

    /**
     * Generic Bluetooth variant of the row builder. It has shorter signature blanks, no
     * payment-order line, product names typed 21 and quantities 22, left-typed footer lines and a
     * closing order-number line.
     */
    private String onPrinterBlueTooth(EOrder eOrder) {
        try {
            DeliveryVoucherJSON vale = getValeJSON(eOrder.getValeJson());

            JSONObject orderJSON = new JSONObject();
            ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
            rows.addAll(createRow("1", "Comprobante de entrega"));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("1", "" + vale.OrderNo));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", "Entregado por: _____________"));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", "Nombre: ____________________"));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", ""));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", "Conformidad con la entrega: Si ___ No ___"));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", "Firma: _____________________"));
            rows.addAll(createRow("1", "\n"));
            if (vale.orderReposition) {
                rows.addAll(createRow("0", ("REPOSICION: Orden " + vale.OrderNo).toUpperCase()));
                rows.addAll(createRow("1", "\n"));
            }
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("1", mContext.getString(R.string.print_line_bs58bt)));
            rows.addAll(createRow("3", ""));
            rows.addAll(createRow("0", "tienda.example".toUpperCase()));
            rows.addAll(createRow("0", "Compras desde el exterior".toUpperCase()));
            rows.addAll(createRow("0", "entrega en toda Cuba".toUpperCase()));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", "Vale de Entrega:".toUpperCase()));
            rows.addAll(createRow("0", "Orden: " + vale.OrderNo));
            Boolean v = false;
            if (vale.ExpressDelivery) {
                rows.addAll(createRow("0", "Entrega urgente".toUpperCase()));
                rows.addAll(createRow("1", "\n"));
                v = true;
            }
            if (vale.orderReposition) {
                rows.addAll(createRow("0", "REPOSICION".toUpperCase() + " Orden: " + vale.OrderNo.toUpperCase()));
                rows.addAll(createRow("1", "\n"));
                v = true;
            }
            if (!v) {
                rows.addAll(createRow("1", "\n"));
            }
            rows.addAll(createRow("0", "Remitente: ".toUpperCase() + vale.RemName));
            rows.addAll(createRow("0", "Comprado: " + vale.BuyDate));
            rows.addAll(createRow("0", "Aprobado: " + vale.AprovalDate));
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", "Destinatario: ".toUpperCase() + vale.DestName));
            rows.addAll(createRow("0", "Direccion:" + vale.DestAddress));
            rows.addAll(createRow("0", "Telefono: " + vale.DestPhone));
            rows.addAll(createRow("0", "Telefono del trabajo: " + vale.DestWorkPhone));
            rows.addAll(createRow("0", "Celular: " + vale.DestCellPhone));
            rows.addAll(createRow("0", "" + vale.DestCI));
            rows.addAll(createRow("0", "Nombre alternativo: " + vale.DestAlterName));
            rows.addAll(createRow("1", "\n"));


            if (vale.PartialDelivery) {
                rows.addAll(createRow("0", "Entrega Parcial".toUpperCase() + " " + eOrder.getCourrier()));
                rows.addAll(createRow("0", "En esta entrega recibira los siguientes productos:"));
                rows.addAll(createRow("1", "\n"));
            } else {
                rows.addAll(createRow("0", "Productos:".toUpperCase()));
            }


            for (ProviderProduct prod : vale.providerProduct) {
                rows.addAll(createRow("0", String.valueOf(prod.IdProvider)));
                for (Product item : prod.products) {
                    // The print methods handle 21 and 22 only on the generic path; in wrap mode 22
                    // becomes "0" while 21 is wrapped and passed through getType.
                    rows.addAll(createRow("21", item.ProductName));
                    rows.addAll(
                            createRow(
                                    "22",
                                    "Cantidad: " + item.Quantity
                            )
                    );
                }
                rows.addAll(createRow("1", "\n"));
            }
            rows.addAll(createRow("1", vale.Message));
            rows.addAll(createRow("1", "\n"));
            try {


                if (vale.PartialDelivery) {
                    rows.addAll(createRow("0", "La orden ademas contiene los siguientes productos que seran entregados por otro distribuidor:"));
                    rows.addAll(createRow("1", "\n"));
                    List<Order> partialOrders = createPartialOrderJSON(eOrder.getPartialOrders());

                    int k;
                    for (Order ed : partialOrders) {
                        rows.addAll(createRow("0", "Parcial " + ed.courrier));
                        for (ProviderProduct pd : ed.jsonDeliveryVoucher.providerProduct) {
                            for (k = 0; k < pd.products.size(); k++) {
                                Product product = pd.products.get(k);
                                rows.addAll(createRow("0", Utility.newText(product.Quantity + "" + product.ProductName, 22)));
                            }
                        }
                        rows.addAll(createRow("1", "\n"));
                    }
                }
            } catch (Exception e) {
                Log.e(ServicePrinter.class.getName(), e.toString());
            }
            rows.addAll(createRow("1", "\n"));
            rows.addAll(createRow("0", mContext.getString(R.string.print_line_bs58bt)));
            // Unlike the Rongta builder, these footer lines are typed "0" and the order number is
            // repeated after them.
            rows.addAll(createRow("0", "Para compras desde el exterior"));
            rows.addAll(createRow("0", "visita: www.tienda.example"));
            if (!vale.contactWhatsapp.isEmpty()) {
                rows.addAll(createRow("0", "whatsapp: " + vale.contactWhatsapp));
            }
            rows.addAll(createRow("0", "Orden: " + vale.OrderNo));
            rows.addAll(createRow("0", ""));
            rows.addAll(createRow("1", "\n\n"));
            rows.addAll(createRow("0", mContext.getString(R.string.print_line_bs58bt)));

            orderJSON.put("content", JsonUtils.collectionMapToJson(rows));
            return orderJSON.toString();
        } catch (JSONException e) {
            Log.e("Error catch json", e.toString());
        }
        return "";
    }

    /**
     * Wraps text into lines of CHAR_PER_LINE characters when MODE_PRINTER_USE is 0; any other mode
     * returns the text whole as one element.
     */
    public static List<String> newText(String text1, Context context) {
        int mode = Preferences.getIntPreference(context, "MODE_PRINTER_USE", 0);
        List<String> arrays = new ArrayList<String>();
        if (mode == 0) {
            try {
                // The width is stored as a string with default "34"; a value that does not parse
                // throws into the empty catch, and an empty list is returned.
                int charPerLine = Integer.parseInt(Preferences.getStringPreference(context, "CHAR_PER_LINE", "34"));
                int counter = 0;
                StringBuffer stringBuffer = new StringBuffer();
                // normalizeSpace trims the text and collapses whitespace runs, newlines included,
                // into single spaces, so only visible characters and single spaces count toward
                // the width.
                String text = StringUtils.normalizeSpace(text1);
                for (int i = 0; i < text.length(); i++) {
                    // Cuts by character count, not at word boundaries. With width 5 and
                    // "abcdefghijk", 'f' finds the buffer full, so "abcde" is emitted and 'f'
                    // starts the next buffer with counter 1; 'k' later flushes "fghij".
                    if (counter < charPerLine) {
                        stringBuffer.append(text.charAt(i));
                        counter++;
                    } else if (counter == charPerLine) {
                        // Full lines are trimmed and end with CR LF.
                        String nLine = stringBuffer.toString().trim();
                        nLine += "\r\n";
                        arrays.add(nLine);
                        stringBuffer = new StringBuffer();
                        stringBuffer.append(text.charAt(i));
                        counter = 1;
                    }
                }
                // The last piece is not trimmed and gets " \r\n", so the example ends with "k
                // \r\n".
                if (stringBuffer.length() > 0) {
                    stringBuffer.append(" \r\n");
                    arrays.add(stringBuffer.toString());
                }
            } catch (Exception ignored) {
            }
        } else {
            // Returns the original text, so no normalisation or wrapping happens in this mode.
            arrays.add(text1);
        }
        return arrays;
    }
}
