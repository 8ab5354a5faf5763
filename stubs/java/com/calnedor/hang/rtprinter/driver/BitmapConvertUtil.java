// Stand-in for com.calnedor.hang.rtprinter.driver.BitmapConvertUtil (a printer vendor's SDK, not
// available): scales a bitmap to the print head's width and packs it as 1-bit raster rows
// (ESC/POS GS v 0 data: MSB first, a set bit prints a dot).
package com.calnedor.hang.rtprinter.driver;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class BitmapConvertUtil {
    private BitmapConvertUtil() {
    }

    /** The bitmap scaled down, keeping its aspect, so it is at most maxWidth pixels wide. */
    public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap, int maxWidth) {
        if (bitmap.getWidth() <= maxWidth) return bitmap;
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) maxWidth / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }

    /** Rows of ((width - 1) / 8 + 1) bytes; a pixel prints when it is opaque and darker than mid grey. */
    public static byte[] convert(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width - 1) / 8 + 1;
        byte[] data = new byte[bytesPerRow * height];
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) >= 128 && luminance < 128) {
                    data[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
