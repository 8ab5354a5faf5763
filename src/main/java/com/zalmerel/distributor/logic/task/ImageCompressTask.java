/*
 * Resizes one image file in the background in two passes: a bounds-only decode reads its size,
 * then a subsampled decode is followed by exact scaling. The result is written to a temporary file
 * beside the original and renamed over it, so a failed write leaves the original untouched. Every
 * outcome, success or failure, returns the input path to the callback.
 */
package com.zalmerel.distributor.logic.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.zalmerel.distributor.logic.impl.IAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks the image at the given path to fit inside maxWidth by maxHeight, keeping its aspect
 * ratio, and writes it back as JPEG to the same file. The callback gets that path.
 */
public class ImageCompressTask extends AsyncTask<String, Void, String> {

    /**
     * JPEG quality out of 100. The output is always JPEG, whatever the input format.
     */
    private static final int JPEG_QUALITY = 80;

    private float maxWidth;
    private float maxHeight;
    private IAsyncTask callback;

    public ImageCompressTask(Context context, float maxWidth, float maxHeight, IAsyncTask callback) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... paths) {
        String path = paths[0];

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // An unreadable or non-image file leaves the reported size not positive, and the file is
        // left as it is.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e(ImageCompressTask.class.getName(), "No se pudo leer la imagen: " + path);
            return path;
        }

        // Decodes at the largest power-of-two reduction that still covers the target size, then
        // scales exactly.
        int sampleSize = 1;
        // For a 4000x3000 image and a 1000x1000 target, the first check gives 2000 and 1500, so
        // sampleSize becomes 2. The next check gives 1000 and 750, and 750 < 1000 stops the loop,
        // so the image decodes at 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        // A fresh Options object clears inJustDecodeBounds, so this decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }

        // Capped at 1 so a smaller image is never enlarged. Continuing the example, min(0.5,
        // 0.667) = 0.5 gives 1000x750.
        float ratio = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        // At least one pixel per side, since createScaledBitmap rejects a zero size.
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);

        File temp = new File(path + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("No se pudo comprimir la imagen: " + path);
            }
        } catch (IOException e) {
            Log.e(ImageCompressTask.class.getName(), e.toString());
            temp.delete();
            return path;
        }
        // If the rename fails, the original file stays as it was and the callback still gets its
        // path.
        if (!temp.renameTo(new File(path))) {
            Log.e(ImageCompressTask.class.getName(), "No se pudo reemplazar la imagen: " + path);
            temp.delete();
        }
        return path;
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
