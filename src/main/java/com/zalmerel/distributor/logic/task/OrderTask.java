/*
 * Loads remittances for one session from the local repository on a background thread and hands
 * them back grouped by date, with a running count shown in a progress dialog. doInBackground reads
 * "action" from the attributes map to pick one loader: unassigned, assigned, confirmed or history.
 * Each loader asks the repository for the list of group dates, then fetches the remittances for
 * each date. It adds up the count and the amount total, and publishes the count after every group.
 * The result map with "total", "cost", "date_groups" and "type_date" goes to the ITask callback on
 * the UI thread. The *Search variants keep only remittances whose text fields match a search
 * string.
 */
package com.zalmerel.distributor.logic.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.zalmerel.distributor.logic.impl.ITask;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.activity.remittance.RemittanceActivity;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.widget.ProgressBarDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OrderTask extends AsyncTask<String, Integer, HashMap<String, Object>> {
    Context context;
    ITask callback;
    private IPersistenceController persistenceController;
    /**
     * Input keys read here are "action", "type_date" and "session_id". Each value is turned to
     * text and parsed, so it must hold a number or the parse throws in the background thread.
     */
    private HashMap<String, Object> attributes;
    private ProgressBarDialog progressDialog;

    public OrderTask(Context aContext, ITask callback,
                     IPersistenceController persistenceController,
                     HashMap<String, Object> attributes, ProgressBarDialog progressDialog) {
        this.callback = callback;
        this.context = aContext;
        this.persistenceController = persistenceController;
        this.attributes = attributes;
        this.progressDialog = progressDialog;
    }

    /**
     * Runs on the UI thread after each publishProgress call, and progress[0] is the running
     * remittance count. Any exception from the dialog is dropped, so a dismissed or missing dialog
     * does not stop the load.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        try {
            progressDialog.setProgressSubTitle("Órdenes de remesas: " + progress[0]);
        } catch (Exception ex) {
        }
    }

    /**
     * Runs off the UI thread. The returned map is passed unchanged to onPostExecute.
     */
    @Override
    protected HashMap<String, Object> doInBackground(String... params) {
        Long action = Long.valueOf(attributes.get("action").toString());
        Integer type_date = Integer.valueOf(attributes.get("type_date").toString());
        HashMap<String, Object> result = new HashMap<>();
        // The action is matched against four Utils constants in turn. If none matches, result
        // stays the empty map created above and only "type_date" is added.
        if (Utils.UNASSIGNED_REMITTANCE.equals(action))
            result = OnUnassignedRemittancesLocal(type_date);
        else if (Utils.ASSIGNED_REMITTANCE.equals(action))
            result = OnCommonAssignedRemittances(action, type_date);
        else if (Utils.CONFIRMED_REMITTANCE.equals(action))
            result = OnCommonConfirmedRemittances(action, type_date);
        else if (Utils.REMITTANCE_HISTORY.equals(action))
            result = OnCommonHistoryRemittances(action, type_date);
        // type_date is not used by any loader. It is copied into the result so the callback gets
        // back the value it sent.
        result.put("type_date", type_date);
        return result;
    }

    /**
     * Same grouping as OnCommonHistoryRemittances, but only remittances that pass isSearch are
     * kept.
     */
    private HashMap<String, Object> OnCommonHistoryRemittancesSearch(Long action, Integer type_date, String search) {
        List<Date> groups = persistenceController.getRemittanceRepository()
                .getGroupDateHistoryRemittance(Long.valueOf(attributes.get("session_id").toString()));
        HashMap<String, Object> result = new HashMap<>();
        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        int total = 0;
        double totalCost = 0;
        for (Date date : groups) {
            List<ERemittance> tempSearch = new ArrayList<>();
            List<ERemittance> temp = persistenceController.getRemittanceRepository()
                    .getHistoryRemittances(Long.valueOf(attributes.get("session_id").toString()), date);
            for (ERemittance eRemittance : temp) {
                if (isSearch(eRemittance, search)) {
                    tempSearch.add(eRemittance);
                    totalCost += eRemittance.getAmount();
                }
            }
            // Dates with no matching remittance are left out of date_groups, and no progress is
            // published for them. For example, groups holding 2, 0 and 1 matches give date_groups
            // of size 2 and progress values 2 then 3.
            if (!tempSearch.isEmpty()) {
                dateGroups.add(Pair.create(date, tempSearch));
                total += tempSearch.size();
                this.publishProgress(total);
            }
        }
        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);
        return result;
    }


    /**
     * Confirmed-remittance version of the search loader. It filters each date's remittances
     * through isSearch and drops dates left empty.
     */
    private HashMap<String, Object> OnCommonConfirmedRemittancesSearch(Long action, Integer type_date, String search) {
        HashMap<String, Object> result = new HashMap<>();
        List<Date> groups = persistenceController.getRemittanceRepository()
                .getGroupDateConfirmedRemittance(Long.valueOf(attributes.get("session_id").toString()), action);
        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        int total = 0;
        double totalCost = 0;
        for (Date date : groups) {
            List<ERemittance> tempSearch = new ArrayList<>();
            List<ERemittance> temp = persistenceController.getRemittanceRepository()
                    .getConfirmedRemittances(Long.valueOf(attributes.get("session_id").toString()), action, date);
            for (ERemittance eRemittance : temp) {
                if (isSearch(eRemittance, search)) {
                    tempSearch.add(eRemittance);
                    totalCost += eRemittance.getAmount();
                }
            }
            if (!tempSearch.isEmpty()) {
                dateGroups.add(Pair.create(date, tempSearch));
                total += tempSearch.size();
                this.publishProgress(total);
            }
        }
        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);
        return result;
    }

    /**
     * Assigned-remittance version of the search loader. The action is passed to both the
     * group-date query and the per-date query.
     */
    private HashMap<String, Object> OnCommonAssignedRemittancesSearch(Long action, Integer type_date, String search) {
        HashMap<String, Object> result = new HashMap<>();
        List<Date> groups = persistenceController.getRemittanceRepository()
                .getGroupDateAssignedRemittance(Long.valueOf(attributes.get("session_id").toString()), action);
        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        int total = 0;
        double totalCost = 0;
        for (Date date : groups) {
            List<ERemittance> tempSearch = new ArrayList<>();
            List<ERemittance> temp = persistenceController.getRemittanceRepository()
                    .getAssignedRemittances(Long.valueOf(attributes.get("session_id").toString()), action, date);
            for (ERemittance eRemittance : temp) {
                if (isSearch(eRemittance, search)) {
                    tempSearch.add(eRemittance);
                    totalCost += eRemittance.getAmount();
                }
            }
            if (!tempSearch.isEmpty()) {
                dateGroups.add(Pair.create(date, tempSearch));
                total += tempSearch.size();
                this.publishProgress(total);
            }
        }
        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);
        return result;
    }

    /**
     * Unassigned version of the search loader. It takes no session id, so the repository calls are
     * not scoped by session.
     */
    private HashMap<String, Object> OnUnassignedRemittancesLocalSearch(Integer type_date, String search) {
        HashMap<String, Object> result = new HashMap<>();
        List<Date> groups = persistenceController.getRemittanceRepository().getGroupDateUnassignedRemittance();
        int total = 0;
        double totalCost = 0;
        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        for (Date date : groups) {
            List<ERemittance> tempSearch = new ArrayList<>();
            List<ERemittance> temp = persistenceController.getRemittanceRepository().getUnassignedRemittances(date);
            for (ERemittance eRemittance : temp) {
                if (isSearch(eRemittance, search)) {
                    tempSearch.add(eRemittance);
                    totalCost += eRemittance.getAmount();
                }
            }
            if (!tempSearch.isEmpty()) {
                dateGroups.add(Pair.create(date, tempSearch));
                total += tempSearch.size();
                this.publishProgress(total);
            }
        }
        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);
        return result;
    }


    /**
     * Runs on the UI thread with the map built in doInBackground. The callback owns the result
     * from here on.
     */
    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
        callback.onFinish(result);
    }

    /**
     * Builds one Pair per group date, in the order the repository returns the dates. Unlike the
     * search variant, dates with no remittances are still added.
     */
    private HashMap<String, Object> OnCommonConfirmedRemittances(long action, int type_date) {
        HashMap<String, Object> result = new HashMap<>();
        List<Date> groups = persistenceController.getRemittanceRepository().getGroupDateConfirmedRemittance(Long.valueOf(attributes.get("session_id").toString()), action);
        Log.e(RemittanceActivity.class.getName(), "OnCommonConfirmedRemittances: " + groups.size());
        int total = 0;
        double totalCost = 0;
        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        for (Date date : groups) {
            // The session id is read from attributes and parsed again for every date.
            Pair<Date, List<ERemittance>> pair = Pair.create(date, persistenceController.getRemittanceRepository().getConfirmedRemittances(Long.valueOf(attributes.get("session_id").toString()), action, date));
            dateGroups.add(pair);
            // total is cumulative, so progress only grows. With dates holding 3, 0 and 2
            // remittances, the dialog shows 3, 3, then 5, and "total" ends at 5.
            total += pair.second.size();
            this.publishProgress(total);
            // cost is the sum of getAmount over every remittance in every group, kept as a double.
            // Amounts of 10.5 and 4.5 give 15.0.
            for (ERemittance eRemittance : pair.second) {
                totalCost += eRemittance.getAmount();
            }
        }
        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);
        return result;
    }

    /**
     * History loader. Unlike the others, its repository queries take only the session id and never
     * use action.
     */
    private HashMap<String, Object> OnCommonHistoryRemittances(long action, int type_date) {
        HashMap<String, Object> result = new HashMap<>();
        List<Date> groups = persistenceController.getRemittanceRepository()
                .getGroupDateHistoryRemittance(Long.valueOf(attributes.get("session_id").toString()));
        Log.e(RemittanceActivity.class.getName(), "OnCommonHistoryRemittances: " + groups.size());
        int total = 0;
        double totalCost = 0;
        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        for (Date date : groups) {
            Pair<Date, List<ERemittance>> pair = Pair.create(date, persistenceController.getRemittanceRepository().getHistoryRemittances(Long.valueOf(attributes.get("session_id").toString()), date));
            dateGroups.add(pair);
            total += pair.second.size();
            this.publishProgress(total);
            for (ERemittance eRemittance : pair.second) {
                totalCost += eRemittance.getAmount();
            }
        }
        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);
        return result;
    }

    /**
     * Assigned loader. The action value is passed on to the repository queries, along with the
     * session id.
     */
    private HashMap<String, Object> OnCommonAssignedRemittances(long action, int type_date) {
        HashMap<String, Object> result = new HashMap<>();
        List<Date> groups = persistenceController.getRemittanceRepository().getGroupDateAssignedRemittance(Long.valueOf(attributes.get("session_id").toString()), action);
        Log.e(RemittanceActivity.class.getName(), "OnCommonAssignedRemittances: " + groups.size());
        int total = 0;
        double totalCost = 0;
        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        for (Date date : groups) {
            Pair<Date, List<ERemittance>> pair = Pair.create(date, persistenceController.getRemittanceRepository().getAssignedRemittances(Long.valueOf(attributes.get("session_id").toString()), action, date));
            dateGroups.add(pair);
            total += pair.second.size();
            this.publishProgress(total);
            for (ERemittance eRemittance : pair.second) {
                totalCost += eRemittance.getAmount();
            }
        }
        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);
        return result;
    }

    /**
     * Unassigned loader. Its repository queries take no session id, so the attributes map only has
     * to supply "action" and "type_date" for this path.
     */
    private HashMap<String, Object> OnUnassignedRemittancesLocal(int type_date) {
        List<Date> groups = persistenceController.getRemittanceRepository().getGroupDateUnassignedRemittance();
        HashMap<String, Object> result = new HashMap<>();
        Log.e(RemittanceActivity.class.getName(), "OnUnassignedRemittancesLocal: " + groups.size());
        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        int total = 0;
        double totalCost = 0;
        for (Date date : groups) {
            Pair<Date, List<ERemittance>> pair = Pair.create(date, persistenceController.getRemittanceRepository().getUnassignedRemittances(date));
            dateGroups.add(pair);
            total += pair.second.size();
            this.publishProgress(total);
            for (ERemittance eRemittance : pair.second) {
                totalCost += eRemittance.getAmount();
            }
        }
        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);
        return result;
    }

    /**
     * Matches when the search text is found, ignoring case, in the recipient province, locality,
     * address or the remittance ID as text. For example, "12" matches ID 4123 and "CENTRO" matches
     * locality "Centro". An empty search string matches every remittance.
     */
    private Boolean isSearch(ERemittance er, String newText) {
        return er.getRecipientProvince().toLowerCase().contains(newText.toLowerCase()) ||
                er.getRecipientLocality().toLowerCase().contains(newText.toLowerCase()) ||
                String.valueOf(er.getRemittanceID()).toLowerCase().contains(newText.toLowerCase()) ||
                er.getRecipientAddress().toLowerCase().contains(newText.toLowerCase());
    }
}
