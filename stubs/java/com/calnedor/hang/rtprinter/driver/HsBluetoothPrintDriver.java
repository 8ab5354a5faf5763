// Stand-in for com.calnedor.hang.rtprinter.driver.HsBluetoothPrintDriver (a printer vendor's SDK,
// not available): keeps one RFCOMM (serial port profile) socket to a Bluetooth thermal printer
// and writes to it the ESC/POS bytes each method names.
package com.calnedor.hang.rtprinter.driver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class HsBluetoothPrintDriver {
    /** Serial port profile, the service Bluetooth printers offer. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Text is sent in this charset. */
    public static final String CHARSET = "ISO-8859-1";

    private static final String TAG = "HsBluetoothPrintDriver";
    private static HsBluetoothPrintDriver instance;

    private BluetoothSocket socket;
    private OutputStream out;

    private HsBluetoothPrintDriver() {
    }

    public static synchronized HsBluetoothPrintDriver getInstance() {
        if (instance == null) {
            instance = new HsBluetoothPrintDriver();
        }
        return instance;
    }

    /** Connects to the device (blocking, so not on the main thread); any earlier socket is closed. */
    public synchronized boolean connect(BluetoothDevice device) {
        stop();
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            out = socket.getOutputStream();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "connect failed", e);
            stop();
            return false;
        }
    }

    public synchronized boolean IsNoConnection() {
        return out == null;
    }

    public synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
        socket = null;
        out = null;
    }

    /** Raw bytes to the printer; a failed write drops the connection. */
    public synchronized void write(byte[] data) {
        if (out == null) return;
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            stop();
        }
    }

    public void BT_Write(byte[] data) {
        write(data);
    }

    public void BT_Write(String text) {
        try {
            write(text.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            write(text.getBytes());
        }
    }

    /** ESC @: initialise the printer. */
    public void Begin() {
        write(new byte[]{0x1b, 0x40});
    }

    /** LF: print the buffer and feed one line. */
    public void LF() {
        write(new byte[]{0x0a});
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public void SetAlignMode(byte alignMode) {
        write(new byte[]{0x1b, 0x61, alignMode});
    }

    /** ESC 3 n: line spacing in dots. */
    public void SetLineSpacing(byte lineSpacing) {
        write(new byte[]{0x1b, 0x33, lineSpacing});
    }

    /** GS ! n: character width (high nibble) and height (low nibble) multipliers. */
    public void SetFontEnlarge(byte fontEnlarge) {
        write(new byte[]{0x1d, 0x21, fontEnlarge});
    }

    /** GS V 66 0: feed to the cutter and cut. */
    public void CutPaper() {
        write(new byte[]{0x1d, 0x56, 0x42, 0x00});
    }

    /** GS v 0: the bitmap, at most 384 dots wide, as a raster image. */
    public void printImage(Bitmap bitmap) {
        bitmap = BitmapConvertUtil.decodeSampledBitmapFromBitmap(bitmap, 384);
        int bytesPerRow = (bitmap.getWidth() - 1) / 8 + 1;
        int height = bitmap.getHeight();
        write(new byte[]{0x1d, 0x76, 0x30, 0x00,
                (byte) (bytesPerRow % 256), (byte) (bytesPerRow / 256),
                (byte) (height % 256), (byte) (height / 256)});
        write(BitmapConvertUtil.convert(bitmap));
        LF();
    }
}
