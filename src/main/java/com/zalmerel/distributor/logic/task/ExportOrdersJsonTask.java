/*
 * In the background, serializes a list of orders into a pretty-printed JSON array file on external
 * storage and updates a progress dialog after each order. The target folder is built in
 * doInBackground and kept in a field so onPostExecute can pass it to the callback. The first item
 * is cast to EOrder only to read its dispatch id for the folder name. Every item goes through one
 * Gson instance.
 */
package com.zalmerel.distributor.logic.task;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.view.widget.ProgressBarDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

/**
 * Writes the given orders as one JSON array file into the same folder the PDF order listings of a
 * dispatch use: DistributorSM23/Orders/<email>/<dispatch id of the first order>.
 */
public class ExportOrdersJsonTask extends AsyncTask<String, Integer, Boolean> {

    private IDistributor distributor;
    private ProgressBarDialog progressBar;
    private List<Object> items;
    private IExportJson callback;
    private File path;

    public ExportOrdersJsonTask(IDistributor distributor, ProgressBarDialog progressBar, List<Object> items, IExportJson callback) {
        this.distributor = distributor;
        this.progressBar = progressBar;
        this.items = items;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // One folder per account email. With an empty list the file is written straight into this
        // folder.
        path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DistributorSM23" + File.separator + "Orders" + File.separator + distributor.getEmail());
        if (!items.isEmpty()) {
            path = new File(path.getAbsolutePath() + File.separator + ((EOrder) items.get(0)).getIdDispatch());
        }
        if (!path.exists()) {
            // Also creates any missing parent folders. If creation fails, opening the file below
            // throws and the task returns false.
            path.mkdirs();
        }

        // The relations are left out: the distributor refers back to its orders, and the
        // annotations are local files.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .setPrettyPrinting()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Only these two fields of EOrder are skipped. Fields with the same names
                        // in other classes are still written.
                        return f.getDeclaringClass() == EOrder.class
                                && ("distributor".equals(f.getName()) || "annotations".equals(f.getName()));
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();

        // The name carries only today's date, so a second export of the same dispatch on the same
        // day overwrites the first.
        File file = new File(path.getAbsolutePath() + File.separator + "Listado_de_ordenes_" + DateFormat.format("dd_MM_yyyy", new Date()) + ".json");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8"))) {
            // Brackets and commas are written by hand so each order is serialized on its own and
            // progress can be published between orders.
            writer.write("[\n");
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    writer.write(",\n");
                }
                writer.write(gson.toJson(items.get(i)));
                // Reports the count done, counting from 1: 3 after the third order.
                publishProgress(i + 1);
            }
            writer.write("\n]\n");
        } catch (IOException e) {
            Log.e(ExportOrdersJsonTask.class.getName(), e.toString());
            // The callback then receives false and an empty folder string.
            return false;
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // A progress label that fails to update never stops the export.
        try {
            progressBar.setProgressSubTitle("Órdenes: " + values[0] + " de  " + items.size());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPostExecute(Boolean status) {
        if (callback != null) {
            // On failure the callback gets an empty string, not the folder that was tried.
            callback.onFinish(status, status ? path.getAbsolutePath() : "");
        }
    }

    /**
     * Receives whether the file was written and the folder it was written to.
     */
    public interface IExportJson {
        void onFinish(Boolean status, String folder);
    }
}
