/*
 * Deletes a chosen set of orders in the background and reports progress as deleted out of total.
 * doInBackground asks the order repository for the orders matching the session, dispatch, status
 * and ID list given to the constructor. It deletes each one by ID and returns an empty map, which
 * onPostExecute hands to the callback.
 */
package com.zalmerel.distributor.logic.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalmerel.distributor.logic.impl.ITask;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.widget.ProgressBarDialog;

import java.util.HashMap;
import java.util.List;

public class RemoveOrderTask extends AsyncTask<String, Integer, HashMap<String, Object>> {
    ITask callback;
    Context context;
    private IPersistenceController persistenceController;
    private ProgressBarDialog progressDialog;
    private Long dispatch;
    private List<Long> ordersIds;
    private Long status;
    private IDistributor session;

    public RemoveOrderTask(Context aContext, ITask _callback,
                           IPersistenceController _persistenceController,
                           ProgressBarDialog _progressDialog,
                           Long dispatchVal,
                           List<Long> ordersIdsVal,
                           Long statusVal,
                           IDistributor sessionVal) {
        callback = _callback;
        context = aContext;
        persistenceController = _persistenceController;
        progressDialog = _progressDialog;
        dispatch = dispatchVal;
        ordersIds = ordersIdsVal;
        status = statusVal;
        session = sessionVal;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            // values[0] is the total and values[1] the number deleted so far, shown e.g. as "2 de
            // 5"; failures such as a null dialog are ignored.
            progressDialog.setProgressSubTitle(values[1] + " de " + values[0]);
        } catch (Exception e) {
        }
    }

    @Override
    protected HashMap<String, Object> doInBackground(String... params) {
        List<EOrder> selects = persistenceController.getOrderRepository()
                .getOrdersByDispatch(session, dispatch, status, ordersIds);

        // Publishing 0 first shows the total before any delete. Each later call reports the count
        // done, so five orders show 0, then 1 through 5.
        publishProgress(selects.size(), 0);
        int i = 1;
        for (EOrder order : selects) {
            persistenceController.getOrderRepository().delete(order.getId());
            publishProgress(selects.size(), i++);
        }

        // The map is always empty, so callers learn only that the run finished.
        return new HashMap<>();
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> map) {
        callback.onFinish(map);
    }
}
