/*
 * Drives a printer over a TCP socket. WIFISocket opens the connection, starts a background reader
 * thread and marks the state connected. After that, every command method builds a small byte array
 * and routes it through a WIFI_Write overload. Each WIFI_Write silently drops its data unless
 * mState says connected, and otherwise hands the bytes to the current ConnectedThread, which
 * writes them to the shared socket output stream. Connection changes are reported to the optional
 * Handler as Bundle messages carrying a "flag" int and sometimes a "state" int. One shared
 * instance from getInstance() holds the socket, streams, state and handler for all callers.
 */
package com.calnedor.hang.rtprinter.driver;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Command methods build their bytes locally and share only the connection state with each other;
 * none of them waits for or reads a reply from the printer.
 */
public class HsWifiPrintDriver implements Contants {
    /**
     * These are the only two values ever assigned to mState, and setState reports each one to the
     * handler with its own state code.
     */
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_NONE = 0;

    /**
     * Created lazily by getInstance and never cleared, so the same driver and connection outlive
     * any one caller.
     */
    private static HsWifiPrintDriver mWifiPrintDriver;
    // Debugging
    private final String TAG = "HsWifiPrintDriver";
    private final boolean D = true;

    /**
     * May be null, in which case both sendMessageToMainThread overloads drop every status message
     * without error.
     */
    private Handler mHandler;

    /**
     * Set on a successful connect and cleared by stop(); the write paths read it only after
     * checking that mState is connected.
     */
    private ConnectedThread mConnectedThread;

    private HsWifiPrintDriver() {

    }
    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static HsWifiPrintDriver getInstance() {
        if (mWifiPrintDriver == null) {
            mWifiPrintDriver = new HsWifiPrintDriver();
        }
        return mWifiPrintDriver;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Sends a message whose Bundle holds only the "flag" key; WIFISocket uses it for the
     * connect-failed and connect-succeeded notices.
     */
    private void sendMessageToMainThread(int flag) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("flag", flag);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Sends a message holding both "flag" and "state"; setState is the only caller and always
     * passes flag 32.
     */
    private void sendMessageToMainThread(int flag, int state) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("flag", flag);
            bundle.putInt("state", state);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    // 连接状态
    private int mState = STATE_NONE;

    /**
     * Set the current state of the connection
     *
     * @param state An integer defining the current connection state
     */
    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;

        // The message goes out even when the state did not change, so calling stop() twice reports
        // flag 32 with state 16 twice.
        switch (mState) {
            case STATE_NONE:
                sendMessageToMainThread(32, 16);
                break;
            case STATE_CONNECTED:
                sendMessageToMainThread(32, 19);
                break;
            default:
                break;
        }
    }

    /**
     * Stop all threads
     */
    public synchronized void stop() {
        Log.d(TAG, "stop");

        // The field is detached before cancelling, so a second stop() finds null and does not
        // close the socket again.
        if (mConnectedThread != null) {
            final ConnectedThread connectedThread = mConnectedThread;
            mConnectedThread = null;
            // The close runs on a new thread, so this synchronized method returns without waiting
            // for the socket to shut down.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    connectedThread.cancel();
                }
            }).start();
        }

        // Runs even when no thread existed, so a failed connect still reports the not-connected
        // state to the handler.
        setState(STATE_NONE);
    }

    /**
     * Replaced on every connect; ConnectedThread copies this reference when it is constructed, so
     * it must be assigned before the thread is built.
     */
    public Socket mysocket = null;
    public OutputStream mWifiOutputStream = null;
    public InputStream mWifiInputStream = null;

    /**
     * Returns true only when the connect and stream setup succeed. On IOException it calls stop()
     * and sends flag 33. On success the handler first receives the connected-state message and
     * then flag 34.
     */
    public boolean WIFISocket(String ip, int port) {

        boolean IsError = false;

        // Any previous socket is closed first; a failing close is only printed, and the field is
        // cleared either way.
        if (mysocket != null) {
            try {
                mysocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mysocket = null;
        }

        try {
            mysocket = new Socket();
            // Blocks for up to 3000 ms; a timeout or an unreachable host throws an IOException and
            // lands in the catch branch below.
            mysocket.connect(new InetSocketAddress(ip, port), 3000);

            // 创建输入输出流
            if (mysocket != null) {

                mWifiOutputStream = mysocket.getOutputStream();
                mWifiInputStream = mysocket.getInputStream();

                // 启动一个接收数据的线程
                mConnectedThread = new ConnectedThread();
                mConnectedThread.start();

                // The state flips to connected after the thread has started, so a write issued in
                // response to the state message already finds mConnectedThread set.
                setState(STATE_CONNECTED);
            } else {
                mWifiOutputStream = null;
                mWifiInputStream = null;
                IsError = true;
            }

        } catch (IOException e1) {
            // stop() sends the not-connected state message before flag 33 is sent.
            e1.printStackTrace();
            stop();
            sendMessageToMainThread(33);
            return false;
        }

        if (IsError) {
            stop();
            return false;
        }

        sendMessageToMainThread(34);
        return true;
    }

    /**
     * Reads incoming bytes in the background and carries the write and close operations used by
     * the WIFI_Write overloads and stop().
     */
    private class ConnectedThread extends Thread {
        /**
         * Fixed at construction, so cancel() closes the socket this thread was started with, even
         * if mysocket is later replaced.
         */
        private final Socket socket = mysocket;

        public ConnectedThread() {

            Log.d(TAG, "create ConnectedThread");

        }

        /**
         * Polls available() and skips without sleeping while nothing has arrived, so the loop
         * spins. Received bytes are only logged. The loop ends only when a stream call throws
         * IOException, which it logs as a disconnect.
         */
        public void run() {
            byte[] buffer = new byte[1024];

            int len = 0;

            while (true) {
                try {
                    if (mWifiInputStream.available() == 0) {
                        continue;
                    }
                    len = mWifiInputStream.read(buffer);

                    Log.d(TAG, "buffer[0] = " + buffer[0]);
                    Log.d(TAG, "receive byte len = " + len);

                    mWifiInputStream.read(buffer);

                } catch (IOException e) {
                    Log.d(TAG, "disconnected", e);
                    break;
                }

            }

        }

        /**
         * Write failures are logged and swallowed, so callers of WIFI_Write cannot tell whether
         * the bytes reached the printer.
         */
        public void write(byte[] buffer) {
            try {

                mWifiOutputStream.write(buffer);

            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        /**
         * Writes the first dataLen bytes one at a time. dataLen must not exceed buffer.length,
         * otherwise the loop throws ArrayIndexOutOfBoundsException; Beep, for example, passes 4
         * for its 4-byte array.
         */
        public void write(byte[] buffer, int dataLen) {
            try {
                for (int i = 0; i < dataLen; i++) {
                    mWifiOutputStream.write(buffer[i]);
                }

            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        /**
         * An IOException from close is logged and not rethrown.
         */
        public void cancel() {
            try {

                socket.close();

            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    public void WIFI_Write(String dataString) {
        byte[] b = null;

        // Returns before any encoding work when not connected.
        if (mState != STATE_CONNECTED)
            return;
        ConnectedThread r;
        r = mConnectedThread;
        try {
            b = dataString.getBytes("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        r.write(b);
    }

    /**
     * When bGBK is false the string is encoded with the platform default charset.
     */
    public void WIFI_Write(String dataString, boolean bGBK) {
        byte[] b = null;

        if (mState != STATE_CONNECTED)
            return;
        ConnectedThread r;
        r = mConnectedThread;

        if (bGBK) {
            try {
                b = dataString.getBytes("");
            } catch (UnsupportedEncodingException e) {
            }
        } else {
            b = dataString.getBytes();
        }

        r.write(b);
    }

    /**
     * The common path for all command builders; it returns quietly when not connected.
     */
    public void WIFI_Write(byte[] out) {
        // Create temporary object
        ConnectedThread r;
        // Synchronize a copy of the ConnectedThread
        if (mState != STATE_CONNECTED)
            return;
        r = mConnectedThread;

        r.write(out);
    }

    /**
     * Same state check as the other overloads, then the counted byte-by-byte write.
     */
    public void WIFI_Write(byte[] out, int dataLen) {
        // Create temporary object
        ConnectedThread r;
        // Synchronize a copy of the ConnectedThread
        if (mState != STATE_CONNECTED)
            return;
        r = mConnectedThread;

        r.write(out, dataLen);
    }

    /**
     * True for both the initial state and after stop(), since only a successful connect sets the
     * connected state.
     */
    public boolean IsNoConnection() {
        return mState != STATE_CONNECTED;
    }

    /**
     * Sends the wake-up bytes and pause before the initialize command.
     */
    public void Begin() {
        WakeUpPritner();
        InitPrinter();
    }

    /**
     * The return value reflects only the state check, not whether the write succeeded.
     */
    public boolean InitPrinter() {
        byte[] combyte = {0x1b, 0x40};

        if (mState != STATE_CONNECTED)
            return false;
        WIFI_Write(combyte);

        return true;
    }

    /**
     * Sends three zero bytes, then pauses 100 ms before the next command. The pause happens even
     * when not connected, because WIFI_Write returns quietly.
     */
    public void WakeUpPritner() {
        byte[] b = new byte[3];
        try {
            WIFI_Write(b);
            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 恢复打印机默认设置
    public void SetDefaultSetting() {
        // b[2] stays zero, so the bytes sent are 1b 21 00, the same as
        // SetCharacterPrintMode((byte) 0).
        byte[] b = new byte[3];
        b[0] = 0x1b;
        b[1] = 0x21;
        WIFI_Write(b);
    }

    // 打印并换行
    public void LF() {
        byte[] b = {0x0d};
        WIFI_Write(b);
    }

    // 打印并走纸
    public void CR() {
        byte[] b = {0x0a};
        WIFI_Write(b);
    }

    public void SelftestPrint() {
        WIFI_Write(new byte[]{}, 2);
    }

    // 蜂鸣器
    public void Beep(byte n1, byte n2) {
        // Uses the counted overload, which writes each of the four bytes separately.
        byte[] b = {0x1b, 0x42, n1, n2};
        WIFI_Write(b, 4);
    }

    // 实时状态传送
    public void StatusInquiry() {
        WIFI_Write(new byte[]{}, 6);
    }

    public void SetRightSpacing(byte Distance) {
        byte[] b = {0x1b, 0x20, Distance};
        WIFI_Write(b);
    }

    public void SetAbsolutePrintPosition(byte n1, byte n2) {
        byte[] b = {0x1b, 0x24, n1, n2};
        WIFI_Write(b);
    }

    public void SetRelativePrintPosition(byte n1, byte n2) {
        byte[] b = {0x1b, 0x5c, n1, n2};
        WIFI_Write(b);
    }

    // 设置默认行间距
    public void SetDefaultLineSpacing() {
        WIFI_Write(new byte[]{});
    }

    // 设置行间距
    public void SetLineSpacing(byte LineSpacing) {
        byte[] b = {0x1b, 0x33, LineSpacing};
        WIFI_Write(b);
    }

    // 设置标签纸左间距
    public void SetLeftStartSpacing(byte n1, byte n2) {
        byte[] b = {0x1d, 0x4c, n1, n2};
        WIFI_Write(b);
    }

    // 设置最大区域宽带
    public void SetAreaWidth(byte n1, byte n2) {
        byte[] b = {0x1d, 0x57, n1, n2};
        WIFI_Write(b);
    }

    // 设置标准ASCII码字符打印格式
    public void SetCharacterPrintMode(byte CharacterPrintMode) {
        byte[] b = {0x1b, 0x21, CharacterPrintMode};
        WIFI_Write(b);
    }

    // 设置/取消下划线模式
    public void SetUnderline(byte UnderlineEn) {
        byte[] b = {0x1b, 0x2d, UnderlineEn};
        WIFI_Write(b);
    }


    // 设置/取消加粗模式
    public void SetBold(byte BoldEn) {
        byte[] b = {0x1b, 0x45, BoldEn};
        WIFI_Write(b);
    }

    // 选择字符字体
    public void SetCharacterFont(byte Font) {
        byte[] b = {0x1b, 0x4d, Font};
        WIFI_Write(b);
    }

    // 选择/取消顺时针旋转90°
    public void SetRotate(byte RotateEn) {
        byte[] b = {0x1b, 0x56, RotateEn};
        WIFI_Write(b);
    }

    // 选择对齐方式
    public void SetAlignMode(byte AlignMode) {
        byte[] b = {0x1b, 0x61, AlignMode};
        WIFI_Write(b);
    }

    // 选择/取消倒置打印模式
    public void SetInvertPrint(byte InvertModeEn) {
        byte[] b = {0x1b, 0x7b, InvertModeEn};
        WIFI_Write(b);
    }

    // 选择打印加大字体
    public void SetFontEnlarge(byte FontEnlarge) {
        byte[] b = {0x1d, 0x21, FontEnlarge};
        WIFI_Write(b);
    }

    // 设置/取消黑标反向打印
    public void SetBlackReversePrint(byte BlackReverseEn) {
        byte[] b = {0x1d, 0x42, BlackReverseEn};
        WIFI_Write(b);
    }

    // 设置汉字打印格式
    public void SetChineseCharacterMode(byte ChineseCharacterMode) {
        byte[] b = {0x1c, 0x21, ChineseCharacterMode};
        WIFI_Write(b);
    }

    // 选择汉字代码页
    public void SelChineseCodepage() {
        WIFI_Write(new byte[]{});
    }

    // 取消汉字代码页
    public void CancelChineseCodepage() {
        WIFI_Write(new byte[]{});
    }

    // 设置/取消汉字下划线模式
    public void SetChineseUnderline(byte ChineseUnderlineEn) {
        byte[] b = {0x1c, 0x2d, ChineseUnderlineEn};
        WIFI_Write(b);
    }

    // 打开钱箱
    public void OpenDrawer(byte DrawerNumber, byte PulseStartTime, byte PulseEndTime) {
        // The three arguments are passed through unchanged after the two command bytes.
        byte[] b = {0x1b, 0x70, DrawerNumber, PulseStartTime, PulseEndTime};
        WIFI_Write(b);
    }

    // 切纸
    public void CutPaper() {
        WIFI_Write(new byte[]{});
    }

    // 部分切纸
    public void PartialCutPaper() {
        WIFI_Write(new byte[]{});
    }

    // 切纸
    public void FeedAndCutPaper(byte CutMode) {
        // Three-byte form; the overload below appends a fourth byte for the feed distance.
        byte[] b = {0x1d, 0x56, CutMode};
        WIFI_Write(b);
    }

    // 走纸切纸
    public void FeedAndCutPaper(byte CutMode, byte FeedDistance) {
        byte[] b = {0x1d, 0x56, CutMode, FeedDistance};
        WIFI_Write(b);
    }

    /*
     * 条形码命令
     * */


    public void AddCodePrint(BarcodeType CodeType, String data) {
        // Dispatches on the barcode type. CODE128 goes to the subset-B-only builder, QR_CODE to
        // the private QR sequence, and any other value sends nothing.
        switch (CodeType) {
            case UPC_A:    // UPC-A
                UPCA(data);
                break;
            case UPC_E:    // UPC-E
                UPCE(data);
                break;
            case EAN13:    // JAN13(EAN13)
                EAN13(data);
                break;
            case EAN8:    // JAN8(EAN8)
                EAN8(data);
                break;
            case CODE39:    // CODE39
                CODE39(data);
                break;
            case ITF:    // ITF
                ITF(data);
                break;
            case CODABAR:    // CODABAR(NW7)
                CODEBAR(data);
                break;
            case CODE93:    // CODE93
                CODE93(data);
                break;
            case CODE128:    // CODE128
                Code128_B(data);
                break;
            case QR_CODE:   //QR code
                CODE_QR_CODE(data);
                break;
            default:
                break;
        }
    }

    // 打印UPC-A
    public void UPCA(String data) {
        // Validation runs before the length check and both fail silently; for example, "1234A" is
        // rejected at 'A' and nothing is sent. The three prefix bytes plus at most 30 data bytes
        // fit well inside the 1024-byte buffer.
        byte[] b = new byte[1024];
        int DataLen = data.length();
        int t = 0, i;
        b[t++] = 0x1d;
        b[t++] = 0x6b;
        b[t++] = 0x00;

        for (i = 0; i < DataLen; i++) {
            // 0x30 is '0', so only the digits '0' to '9' pass.
            if ((data.charAt(i) > '9') || (data.charAt(i) < 0x30))
                return;
        }
        if (DataLen > 30)
            return;
        for (i = 0; i < DataLen; i++)
            b[t++] = (byte) data.charAt(i);

        WIFI_Write(b);
    }

    // 打印UPC-E
    public void UPCE(String data) {
        byte[] b = new byte[1024];
        int DataLen = data.length();
        int t = 0, i;

        b[t++] = 0x1d;
        b[t++] = 0x6b;
        b[t++] = 0x01;

        // Same digit-only rule and 30-character limit as UPCA; only the third prefix byte differs.
        for (i = 0; i < DataLen; i++) {
            if ((data.charAt(i) > '9') || (data.charAt(i) < 0x30))
                return;
        }
        if (DataLen > 30)
            return;
        for (i = 0; i < DataLen; i++)
            b[t++] = (byte) data.charAt(i);
        WIFI_Write(b);
    }

    // 打印JAN13(EAN13)
    public void EAN13(String data) {
        byte[] b = new byte[1024];
        int DataLen = data.length();
        int t = 0, i;

        b[t++] = 0x1d;
        b[t++] = 0x6b;
        b[t++] = 0x02;

        // Digit-only, at most 30 characters, as in the other numeric barcode builders.
        for (i = 0; i < DataLen; i++) {
            if ((data.charAt(i) > '9') || (data.charAt(i) < 0x30))
                return;
        }
        if (DataLen > 30)
            return;
        for (i = 0; i < DataLen; i++)
            b[t++] = (byte) data.charAt(i);
        WIFI_Write(b);
    }

    // 打印JAN8(EAN8)
    public void EAN8(String data) {
        byte[] b = new byte[1024];
        int DataLen = data.length();
        int t = 0, i;
        b[t++] = 0x1d;
        b[t++] = 0x6b;
        b[t++] = 0x03;
        for (i = 0; i < DataLen; i++) {
            if ((data.charAt(i) > '9') || (data.charAt(i) < 0x30))
                return;
        }
        if (DataLen > 30)
            return;
        for (i = 0; i < DataLen; i++)
            b[t++] = (byte) data.charAt(i);
        WIFI_Write(b);
    }

    // 打印CODE39
    public void CODE39(String data) {
        byte[] b = new byte[1024];
        int DataLen = data.length();
        int t = 0, i;

        b[t++] = 0x1d;
        b[t++] = 0x6b;
        b[t++] = 0x04;
        for (i = 0; i < DataLen; i++) {
            // Accepts any char from 0x20 to 0x7f inclusive; anything outside that range rejects
            // the whole string.
            if ((data.charAt(i) > 0x7f) || (data.charAt(i) < 0x20))
                return;
        }
        if (DataLen > 30)
            return;
        for (i = 0; i < DataLen; i++)
            b[t++] = (byte) data.charAt(i);
        WIFI_Write(b);
    }

    // 打印ITF
    public void ITF(String data) {
        byte[] b = new byte[1024];
        int DataLen = data.length();
        int t = 0, i;
        b[t++] = 0x1d;
        b[t++] = 0x6b;
        b[t++] = 0x05;
        // Same digit check as UPCA; an odd digit count is not rejected here.
        for (i = 0; i < DataLen; i++) {
            if ((data.charAt(i) > '9') || (data.charAt(i) < 0x30))
                return;
        }
        if (DataLen > 30)
            return;
        for (i = 0; i < DataLen; i++)
            b[t++] = (byte) data.charAt(i);
        WIFI_Write(b);
    }

    // 打印CODEBAR
    public void CODEBAR(String data) {
        byte[] b = new byte[1024];
        int DataLen = data.length();
        int t = 0, i;
        b[t++] = 0x1d;
        b[t++] = 0x6b;
        b[t++] = 0x06;

        // Uses the same 0x20 to 0x7f range as CODE39 rather than the digit-only check.
        for (i = 0; i < DataLen; i++) {
            if ((data.charAt(i) > 0x7f) || (data.charAt(i) < 0x20))
                return;
        }
        if (DataLen > 30)
            return;
        for (i = 0; i < DataLen; i++)
            b[t++] = (byte) data.charAt(i);
        WIFI_Write(b);
    }

    // 打印CODE93
    public void CODE93(String data) {
        byte[] b = new byte[1024];
        int DataLen = data.length();
        int t = 0, i;
        b[t++] = 0x1d;
        b[t++] = 0x6b;
        b[t++] = 0x07;
        // Shares the 0x20 to 0x7f range and 30-character limit with CODE39.
        for (i = 0; i < DataLen; i++) {
            if ((data.charAt(i) > 0x7f) || (data.charAt(i) < 0x20))
                return;
        }
        if (DataLen > 30)
            return;
        for (i = 0; i < DataLen; i++)
            b[t++] = (byte) data.charAt(i);
        WIFI_Write(b);
    }

    // 打印CODE128，仅支持CODB
    public void Code128_B(String data) {
        // The buffer starts with three command bytes, then a length byte at b[3], then a two-byte
        // brace-prefixed pair, then the data, then the check value.
        byte b[] = new byte[1024];
        int DataLen = data.length();
        int i, j;
        int SumCodeID;
        int CheckcodeID = 0, nPlus = 0, m;
        char ch;
        b[0] = 0x1d;
        b[1] = 0x6b;
        b[2] = 0x49;
        // b[3] holds the length and is filled in once the check code is known
        b[4] = 0x7b;    // {
        b[5] = 0x42;    // B

        for (i = 0; i < DataLen; i++) {
            if ((data.charAt(i) > 0x7f) || (data.charAt(i) < 0x20))
                return;
        }
        if (DataLen > 30)
            return;

        // Data starts after the six header bytes.
        j = 6;
        for (i = 0; i < DataLen; i++) {
            b[j++] = (byte) data.charAt(i);
            // A literal '{' is written twice, so it stays distinct from the brace-prefixed pairs
            // the buffer also carries; nPlus counts these extra bytes for the length field.
            if (data.charAt(i) == '{') {
                b[j++] = (byte) data.charAt(i);
                nPlus++;
            }
        }

        /* 计算Checkcode ID */
        SumCodeID = 104;
        // The checksum is 104 plus each (char − 0x20) weighted by its 1-based position, taken mod
        // 103, using the original chars rather than the doubled ones. For "A": 104 + 1×33 = 137,
        // and 137 % 103 = 34.
        m = 1;
        for (i = 0; i < DataLen; i++) {
            ch = data.charAt(i);
            SumCodeID += (m++) * (ch - 0x20);
        }
        CheckcodeID = SumCodeID % 103;

        // Values 0 to 95 fit in one printable byte: 34 becomes 34 + 0x20 = 0x42 ('B'). The length
        // byte counts from b[4] on: 2 header bytes + data + doubled braces + 1 check byte, so "A"
        // gives 4.
        if (CheckcodeID >= 0 && CheckcodeID <= 95) {
            b[j++] = (byte) (CheckcodeID + 0x20);
            b[3] = (byte) (DataLen + 3 + nPlus);
        } else if (CheckcodeID == 96) {
            b[j++] = 0x7b;
            b[j++] = 0x33;
            b[3] = (byte) (DataLen + 4 + nPlus);
        } else if (CheckcodeID == 97) {
            b[j++] = 0x7b;
            b[j++] = 0x32;
            b[3] = (byte) (DataLen + 4 + nPlus);
        } else if (CheckcodeID == 98) {
            b[j++] = 0x7b;
            b[j++] = 0x53;
            b[3] = (byte) (DataLen + 4 + nPlus);
        } else if (CheckcodeID == 99) {
            b[j++] = 0x7b;
            b[j++] = 0x43;
            b[3] = (byte) (DataLen + 4 + nPlus);
        } else if (CheckcodeID == 100) {
            b[j++] = 0x7b;
            b[j++] = 0x34;
            b[3] = (byte) (DataLen + 4 + nPlus);
        } else if (CheckcodeID == 101) {
            b[j++] = 0x7b;
            b[j++] = 0x41;
            b[3] = (byte) (DataLen + 4 + nPlus);
        } else if (CheckcodeID == 102) {
            b[j++] = 0x7b;
            b[j++] = 0x31;
            b[3] = (byte) (DataLen + 4 + nPlus);
        }
        WIFI_Write(b);
    }

    /**
     * Sends five commands in order: two 8-byte settings, the data store, an alignment command,
     * then the final 8-byte command.
     */
    private void CODE_QR_CODE(String data) {

        Log.d(TAG, "CODE_QR_CODE");

        byte[] b = new byte[8];

        b[0] = 0x1d;
        b[1] = 0x28;
        b[2] = 0x6b;
        b[3] = 0x03;
        b[4] = 0x00;
        b[5] = 0x31;
        b[6] = 0x43;
        b[7] = 0x07;

        WIFI_Write(b);
        //1D 28 6B 03 00 31 45 30

        b[0] = 0x1d;
        b[1] = 0x28;
        b[2] = 0x6b;
        b[3] = 0x03;
        b[4] = 0x00;
        b[5] = 0x31;
        b[6] = 0x45;
        b[7] = 0x30;
        WIFI_Write(b);


        // Encoded with the platform default charset; the length field counts bytes, so multibyte
        // characters make it larger than data.length().
        byte[] dataBytes = data.getBytes();

        ByteArrayBuffer bab = new ByteArrayBuffer(1024);

        // 1D 28 6B pL pH 31 50 30 d1...dk, pL + pH * 256 = k + 3
        b[0] = 0x1d;
        b[1] = 0x28;
        b[2] = 0x6b;
        // The length is split into low and high bytes. For 10 data bytes, 13 gives pL 13 and pH 0;
        // for 300 bytes, 303 gives pL 47 and pH 1.
        b[3] = (byte) ((dataBytes.length + 3) & 0xff);
        b[4] = (byte) ((dataBytes.length + 3) >> 8);
        b[5] = 0x31;
        b[6] = 0x50;
        b[7] = 0x30;
        // The header and payload are joined so they go out in a single write.
        bab.append(b, 0, b.length);
        bab.append(dataBytes, 0, dataBytes.length);

        WIFI_Write(bab.toByteArray());

        // b[2] is left at zero as the third byte of this command.
        b = new byte[3];
        b[0] = 0x1b;
        b[1] = 0x61;
        WIFI_Write(b);

        WIFI_Write(new byte[]{});

        //1D 28 6B 03 00 31 51 n
        b = new byte[8];
        b[0] = 0x1d;
        b[1] = 0x28;
        b[2] = 0x6b;
        b[3] = 0x03;
        b[4] = 0x00;
        b[5] = 0x31;
        b[6] = 0x51;
        b[7] = 0x30;
        WIFI_Write(b);
    }


    public void printString(String str) {
        try {
            WIFI_Write(str.getBytes(""));

            WIFI_Write(new byte[]{});

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void printParameterSet(byte[] buf) {
        WIFI_Write(buf);
    }

    public void printByteData(byte[] buf) {
        WIFI_Write(buf);

        WIFI_Write(new byte[]{});

    }

    /**
     * Derives the raster header from the bitmap returned by BitmapConvertUtil, then sends the
     * header and the converted data as separate writes.
     */
    public void printImage(Bitmap bitmap) {

        bitmap = BitmapConvertUtil.decodeSampledBitmapFromBitmap(bitmap, 384);

        // Bytes per row is ceil(width / 8), split into low and high bytes. Width 384 gives 383/8 +
        // 1 = 48 (xL 48, xH 0); width 100 gives 12 + 1 = 13.
        byte xL = (byte) ((((bitmap.getWidth() - 1) / 8 + 1) % 256));
        byte xH = (byte) ((((bitmap.getWidth() - 1) / 8 + 1) / 256));

        // Height is split the same way: 300 rows gives yL 44 and yH 1.
        byte yL = (byte) ((bitmap.getHeight() % 256));
        byte yH = (byte) ((bitmap.getHeight() / 256));
        Log.d(TAG, "" + xL);
        Log.d(TAG, "" + xH);
        Log.d(TAG, "" + yL);
        Log.d(TAG, "" + yH);

        byte[] data = BitmapConvertUtil.convert(bitmap);

        byte[] b = new byte[8];
        b[0] = 0x1d;
        b[1] = 0x76;
        b[2] = 0x30;
        b[3] = 0x00;
        b[4] = xL;
        b[5] = xH;
        b[6] = yL;
        b[7] = yH;

        // The eight-byte header must precede the raster data, since xL, xH, yL and yH describe the
        // bytes that follow.
        WIFI_Write(b);

        WIFI_Write(data);

        WIFI_Write(new byte[]{});
    }

}
