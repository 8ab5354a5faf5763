/*
 * Sends order receipts to the shared Bluetooth printer object BLUETOOTH_PRINTER, with one static
 * method per printer kind. Each method returns false at once when there is no connection.
 * Otherwise it calls Begin(), parses the caller's JSON and walks a list of entries whose numeric
 * keys choose the alignment, logo or spacing used to print each value. Formatting calls change the
 * printer's settings, so an entry's output can depend on settings left by earlier calls. The first
 * two methods can print a logo from the app's drawables and end with a paper cut; the last two do
 * neither.
 */
package com.zalmerel.distributor.printer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalmerel.distributor.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.zalmerel.distributor.printer.BluetoothPrinterActivity.BLUETOOTH_PRINTER;

/**
 * Holds no state of its own; every method writes through the one static BLUETOOTH_PRINTER imported
 * from BluetoothPrinterActivity.
 */
public class PrintReceipt {
    /**
     * Expects input such as {"content":"[{\"1\":\"SHOP\"},{\"0\":\"Total&nbsp;10\"}]"}, which
     * prints two line feeds, sets align mode 1 and writes SHOP, then two line feeds, align mode 0
     * and "Total 10", then cuts the paper. Returns true whenever a connection exists, even if
     * parsing failed partway.
     */
    public static boolean printBillFromOrderRongta(Context context, String aContentPrinter) {
        // Checked before Begin() so nothing is sent to a disconnected printer; this is the only
        // path that returns false.
        if (BLUETOOTH_PRINTER.IsNoConnection())
            return false;
        // Begin() runs outside the try, so it is called even when the JSON later turns out to be
        // invalid.
        BLUETOOTH_PRINTER.Begin();
        try {
            // Invalid input throws JSONException here, after Begin() but before any line feed, and
            // jumps straight to the catch.
            JSONObject jsonContent = new JSONObject(aContentPrinter);
            // These defaults (align 1, spacing 30, no enlargement) apply to a case 4 entry that
            // comes first, because case 4 sets no alignment or spacing itself.
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
            // The content value is fetched as a string and parsed a second time, so it may hold
            // the array as JSON-encoded text. An empty array prints only the initial line feeds
            // and the cut.
            JSONArray jsonArrayItems = new JSONArray(jsonContent.getString("content"));
            for (int i = 0; i < jsonArrayItems.length(); i++) {
                // Each array element is likewise read as a string and reparsed as an object.
                // Entries print in array order, while keys inside one object print in the order
                // keys() yields them, so one key per object gives a fixed order.
                JSONObject jsonItem = new JSONObject(jsonArrayItems.getString(i));
                Iterator<String> itr = jsonItem.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    // Keys must be decimal integers. A key such as "a" makes Integer.valueOf throw
                    // NumberFormatException, which the JSONException catch does not handle, so it
                    // leaves the method. Numbers outside 0 to 4 match no case and are skipped.
                    switch (Integer.valueOf(key)) {
                        // Cases 0, 1 and 2 differ only in the align mode, which equals the key.
                        // Each starts two lines down and resets spacing and enlargement before
                        // writing.
                        case 0:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            // The text is written raw apart from this substitution. Only "&nbsp;"
                            // is turned into a space; other HTML entities pass through unchanged.
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            break;
                        case 1:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            break;
                        case 2:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            break;
                        // Case 3 ignores the entry's value and prints the ic_logo_printer drawable
                        // after a single line feed with align mode 1. The drawable is decoded
                        // afresh on each occurrence.
                        case 3:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            BLUETOOTH_PRINTER.printImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo_printer));
                            break;
                        // Case 4 writes the text between two pairs of line feeds without touching
                        // alignment or spacing, so it inherits whatever the previous entry set.
                        case 4:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            break;
                    }

                }
            }
            // Reached only when all parsing succeeds. A JSONException anywhere in the loop skips
            // the cut and leaves the lines already sent on the paper.
            BLUETOOTH_PRINTER.CutPaper();
        } catch (JSONException e) {
            // The error is only logged; the caller still receives true.
            Log.e("Error catch json", e.toString());
        }
        return true;
    }

    /**
     * Same entry format and cases as printBillFromOrderRongta. The only difference is line spacing
     * 10 instead of 30, both in the defaults and in every case that sets spacing.
     */
    public static boolean printBillFromOrderMHT80(Context context, String aContentPrinter) {
        if (BLUETOOTH_PRINTER.IsNoConnection())
            return false;
        BLUETOOTH_PRINTER.Begin();
        try {
            JSONObject jsonContent = new JSONObject(aContentPrinter);
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.SetLineSpacing((byte) 10);
            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
            JSONArray jsonArrayItems = new JSONArray(jsonContent.getString("content"));
            for (int i = 0; i < jsonArrayItems.length(); i++) {
                JSONObject jsonItem = new JSONObject(jsonArrayItems.getString(i));
                Iterator<String> itr = jsonItem.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    switch (Integer.valueOf(key)) {
                        case 0:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 10);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            break;
                        case 1:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 10);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            break;
                        case 2:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 10);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            break;
                        case 3:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 10);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            BLUETOOTH_PRINTER.printImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo_printer));
                            break;
                        case 4:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            break;
                    }

                }
            }
            // As in the Rongta method, the cut is skipped when a JSONException interrupts the
            // loop.
            BLUETOOTH_PRINTER.CutPaper();
        } catch (JSONException e) {
            Log.e("Error catch json", e.toString());
        }
        return true;
    }

    /**
     * Same JSON layout as the other methods but with cases 0 to 3 only. Key 3 here prints plain
     * text rather than a logo, and keys 4 and above are skipped. No paper cut is sent at the end.
     */
    public static boolean printBillFromOrderMPTII(Context context, String aContentPrinter) {
        if (BLUETOOTH_PRINTER.IsNoConnection())
            return false;
        BLUETOOTH_PRINTER.Begin();
        try {
            JSONObject jsonContent = new JSONObject(aContentPrinter);
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.LF();
            // Align 1 and spacing 30 stay in effect for a leading case 3 entry, which sets
            // neither.
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
            JSONArray jsonArrayItems = new JSONArray(jsonContent.getString("content"));
            for (int i = 0; i < jsonArrayItems.length(); i++) {
                JSONObject jsonItem = new JSONObject(jsonArrayItems.getString(i));
                Iterator<String> itr = jsonItem.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    switch (Integer.valueOf(key)) {
                        case 0:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            break;
                        case 1:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            break;
                        case 2:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            break;
                        // This text case matches key 4 of the first two methods: blank lines
                        // before and after, with formatting inherited from the previous entry.
                        case 3:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            break;
                    }

                }
            }

        } catch (JSONException e) {
            // Logged only; output already sent stays printed and true is still returned.
            Log.e("Error catch json", e.toString());
        }
        return true;
    }

    /**
     * Identical in the shown code to printBillFromOrderMPTII: spacing 30, cases 0 to 3 with key 3
     * as plain text, and no logo or paper cut.
     */
    public static boolean printBillFromOrderHST58BI(Context context, String aContentPrinter) {
        if (BLUETOOTH_PRINTER.IsNoConnection())
            return false;
        BLUETOOTH_PRINTER.Begin();
        try {
            JSONObject jsonContent = new JSONObject(aContentPrinter);
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
            JSONArray jsonArrayItems = new JSONArray(jsonContent.getString("content"));
            for (int i = 0; i < jsonArrayItems.length(); i++) {
                JSONObject jsonItem = new JSONObject(jsonArrayItems.getString(i));
                Iterator<String> itr = jsonItem.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    switch (Integer.valueOf(key)) {
                        case 0:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            break;
                        case 1:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            break;
                        case 2:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                            BLUETOOTH_PRINTER.SetLineSpacing((byte) 30);
                            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            break;
                        // As in the MPTII method, key 3 means text here. A payload built for the
                        // first two methods would have its logo entry's value printed as text, and
                        // its key 4 entries dropped.
                        case 3:
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.BT_Write(jsonItem.getString(key).replace("&nbsp;", " "));
                            BLUETOOTH_PRINTER.LF();
                            BLUETOOTH_PRINTER.LF();
                            break;
                    }

                }
            }

        } catch (JSONException e) {
            Log.e("Error catch json", e.toString());
        }
        // True means only that a connection existed, not that anything printed.
        return true;
    }
}
