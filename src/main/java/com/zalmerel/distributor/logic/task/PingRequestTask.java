/*
 * Checks on a background thread whether a given host can be reached, and then reports the outcome
 * on the UI thread. It closes the progress dialog it was given and shows a toast for success or
 * failure. Any IOException, including a failed name lookup, counts as unreachable.
 */
package com.zalmerel.distributor.logic.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zalmerel.distributor.view.widget.ProgressBarDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class PingRequestTask extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private ProgressBarDialog progressBarDialog;
    private String hostname;

    public PingRequestTask(Context aContext, String aHostname, ProgressBarDialog progressBarDialog) {
        this.context = aContext;
        this.hostname = aHostname;
        this.progressBarDialog = progressBarDialog;
    }

    /**
     * UnknownHostException is a subclass of IOException, so a hostname that does not resolve also
     * ends here and yields false.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            return sendPingRequest(this.hostname);
        } catch (IOException e) {
            Log.e(PingRequestTask.class.getName(), e.toString());
            return false;
        }
    }

    /**
     * Resolves the name with InetAddress.getByName, then waits up to 5000 ms for
     * InetAddress.isReachable to answer. It returns only that reachability result.
     */
    public Boolean sendPingRequest(String ipAddress) throws UnknownHostException, IOException {
        InetAddress address = InetAddress.getByName(ipAddress);
        Log.e(PingRequestTask.class.getName(), "Sending Ping Request to " + ipAddress);
        if (address.isReachable(5000)) {
            Log.e(PingRequestTask.class.getName(), "Host is reachable");
            return true;
        } else {
            Log.e(PingRequestTask.class.getName(), "Sorry ! We can't reach to this host");
            return false;
        }
    }

    /**
     * Runs on the UI thread. The dialog is dismissed first, so it closes whether or not the host
     * was reached.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        this.progressBarDialog.dismiss();
        if (result) {
            Toast.makeText(context, "Conexión establecida", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "No se puede establecer comunicación.", Toast.LENGTH_LONG).show();
        }
    }
}
