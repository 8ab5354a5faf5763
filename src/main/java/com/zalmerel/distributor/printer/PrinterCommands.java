/*
 * ESC/POS byte sequences that ServicePrinter sends as they are: a line feed, and a bitmap turned
 * into one GS v 0 raster image command.
 */
package com.zalmerel.distributor.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PrinterCommands {

    public static final byte[] FEED_LINE = {10};

    /**
     * GS v 0 m xL xH yL yH followed by the rows, (width + 7) / 8 bytes each, most significant bit
     * first. A pixel prints when it is opaque and darker than mid grey.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int bytesPerRow = (width + 7) / 8;

        byte[] command = new byte[8 + bytesPerRow * height];
        command[0] = 0x1d;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0x00;
        command[4] = (byte) (bytesPerRow % 256);
        command[5] = (byte) (bytesPerRow / 256);
        command[6] = (byte) (height % 256);
        command[7] = (byte) (height / 256);

        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bmp.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) >= 128 && luminance < 128) {
                    command[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return command;
    }
}
