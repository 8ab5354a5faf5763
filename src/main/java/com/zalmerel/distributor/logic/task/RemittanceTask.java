/*
 * Builds date-grouped lists of remittances for display, running the repository queries off the UI
 * thread. doInBackground reads action and type_date (plus start_date, end_date and session_id
 * where needed) from the attributes map given at construction. It picks one loader by action and
 * returns a map with total, cost, date_groups and type_date, which onPostExecute passes to the
 * callback. Each loader asks the repository for a list of dates, then fetches the remittances of
 * each date. It pairs each date with its list, sums count and amount, and publishes the running
 * count to the progress dialog. The search variants follow the same path but keep only remittances
 * that isSearch matches.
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

public class RemittanceTask extends AsyncTask<String, Integer, HashMap<String, Object>> {
    ITask callback;
    Context context;
    private IPersistenceController persistenceController;
    private ProgressBarDialog progressDialog;
    /**
     * Caller-supplied parameters read throughout the run; session_id is parsed again for every
     * repository call.
     */
    private HashMap<String, Object> attributes;

    public RemittanceTask(Context aContext, ITask _callback,
                          IPersistenceController _persistenceController,
                          HashMap<String, Object> params,
                          ProgressBarDialog _progressDialog) {
        callback = _callback;
        context = aContext;
        persistenceController = _persistenceController;
        attributes = params;
        progressDialog = _progressDialog;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            progressDialog.setProgressSubTitle("Órdenes de remesas: " + values[0]);
        } catch (Exception e) {
        }
    }

    @Override
    protected HashMap<String, Object> doInBackground(String... params) {
        // Both values are parsed from toString, so they may be stored as numbers or as numeric
        // strings; a missing key throws NullPointerException.
        Long action = Long.valueOf(attributes.get("action").toString());
        Integer type_date = Integer.valueOf(attributes.get("type_date").toString());
        HashMap<String, Object> result = new HashMap<>();

        // If action matches none of the four constants, result stays empty and the callback
        // receives only type_date.
        if (Utils.UNASSIGNED_REMITTANCE.equals(action))
            result = OnUnassignedRemittancesLocal(type_date);
        else if (Utils.ASSIGNED_REMITTANCE.equals(action))
            result = OnCommonAssignedRemittances(action, type_date);
        else if (Utils.CONFIRMED_REMITTANCE.equals(action))
            result = OnCommonConfirmedRemittances(action, type_date, (Date) attributes.get("start_date"), (Date) attributes.get("end_date"));
        else if (Utils.REMITTANCE_HISTORY.equals(action))
            result = OnCommonHistoryRemittances(action, type_date, (Date) attributes.get("start_date"), (Date) attributes.get("end_date"));

        // type_date is added to every result, including the empty one.
        result.put("type_date", type_date);
        return result;
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> map) {
        // Runs on the UI thread with the map from doInBackground; callback is called without a
        // null check.
        callback.onFinish(map);
    }

    /**
     * Loads confirmed remittances for the session between start_date and end_date, grouped by
     * date. Example: date D1 with amounts 10 and 5 and date D2 with amount 20 publish progress 2,
     * then 3, and end with total 3, cost 35.0 and two pairs in the order the repository returned
     * the dates.
     */
    private HashMap<String, Object> OnCommonConfirmedRemittances(long action, int typeDate, Date start_date, Date end_date) {
        HashMap<String, Object> result = new HashMap<>();
        List<Date> groups = persistenceController.getRemittanceRepository().getGroupDateConfirmRemittance(
                Long.valueOf(attributes.get("session_id").toString()), action, start_date, end_date);

        Log.e(RemittanceActivity.class.getName(), "OnCommonConfirmedRemittances: " + groups.size());

        int total = 0;
        double totalCost = 0;

        // Per-date lists are kept as returned, so date_groups holds one pair for every date even
        // when that date's list is empty.
        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        for (Date date : groups) {
            Pair<Date, List<ERemittance>> pair = Pair.create(date,
                    persistenceController.getRemittanceRepository().getConfirmedRemittances(
                            Long.valueOf(attributes.get("session_id").toString()), action, date));
            dateGroups.add(pair);
            total = total + pair.second.size();
            publishProgress(total);

            for (ERemittance remittance : pair.second) {
                totalCost = totalCost + remittance.getAmount();
            }
        }
        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);

        return result;
    }

    /**
     * Same shape as the confirmed loader, but the date query receives typeDate in place of action,
     * and the per-date query is filtered only by session and date.
     */
    private HashMap<String, Object> OnCommonHistoryRemittances(long action, int typeDate, Date start_date, Date end_date) {
        HashMap<String, Object> result = new HashMap<>();
        List<Date> groups = persistenceController.getRemittanceRepository().getGroupDateHistoryRemittance(
                Long.valueOf(attributes.get("session_id").toString()), (long) typeDate, start_date, end_date);

        Log.e(RemittanceActivity.class.getName(), "OnCommonHistoryRemittances: " + groups.size());

        int total = 0;
        double totalCost = 0;

        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        for (Date date : groups) {
            Pair<Date, List<ERemittance>> pair = Pair.create(date,
                    persistenceController.getRemittanceRepository().getHistoryRemittances(
                            Long.valueOf(attributes.get("session_id").toString()), date));
            dateGroups.add(pair);
            total = total + pair.second.size();
            publishProgress(total);

            for (ERemittance remittance : pair.second) {
                totalCost = totalCost + remittance.getAmount();
            }
        }
        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);

        return result;
    }

    /**
     * Assigned remittances grouped by date; no date range is applied, only session and action.
     */
    private HashMap<String, Object> OnCommonAssignedRemittances(long action, int typeDate) {
        HashMap<String, Object> result = new HashMap<>();
        List<Date> groups = persistenceController.getRemittanceRepository().getGroupDateAssignedRemittance(
                Long.valueOf(attributes.get("session_id").toString()), action);

        Log.e(RemittanceActivity.class.getName(), "OnCommonAssignedRemittances: " + groups.size());

        int total = 0;
        double totalCost = 0;

        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        for (Date date : groups) {
            Pair<Date, List<ERemittance>> pair = Pair.create(date,
                    persistenceController.getRemittanceRepository().getAssignedRemittances(
                            Long.valueOf(attributes.get("session_id").toString()), action, date));
            dateGroups.add(pair);
            total = total + pair.second.size();
            publishProgress(total);

            for (ERemittance remittance : pair.second) {
                totalCost = totalCost + remittance.getAmount();
            }
        }
        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);

        return result;
    }

    /**
     * Unassigned remittances come from the repository with no session, action or date range;
     * typeDate is not used in either query.
     */
    private HashMap<String, Object> OnUnassignedRemittancesLocal(int typeDate) {
        List<Date> groups = persistenceController.getRemittanceRepository().getGroupDateUnassignedRemittance();

        HashMap<String, Object> result = new HashMap<>();

        Log.e(RemittanceActivity.class.getName(), "OnUnassignedRemittancesLocal: " + groups.size());

        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        int total = 0;
        double totalCost = 0;

        for (Date date : groups) {
            Pair<Date, List<ERemittance>> pair = Pair.create(date,
                    persistenceController.getRemittanceRepository().getUnassignedRemittances(date));
            dateGroups.add(pair);
            total = total + pair.second.size();
            publishProgress(total);

            for (ERemittance remittance : pair.second) {
                totalCost = totalCost + remittance.getAmount();
            }
        }

        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);

        return result;
    }

    // Filter List
    private HashMap<String, Object> OnCommonHistoryRemittancesSearch(Long action, Integer type_date, String query) {
        List<Date> groups = persistenceController.getRemittanceRepository().getGroupDateHistoryRemittance(
                Long.valueOf(attributes.get("session_id").toString()));
        HashMap<String, Object> result = new HashMap<>();
        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        int total = 0;
        double totalCost = 0;

        for (Date date : groups) {
            List<ERemittance> tempSearch = new ArrayList<>();
            List<ERemittance> temp = persistenceController.getRemittanceRepository().getHistoryRemittances(
                    Long.valueOf(attributes.get("session_id").toString()), date);

            for (ERemittance remittance : temp) {
                if (isSearch(remittance, query)) {
                    tempSearch.add(remittance);
                    totalCost = totalCost + remittance.getAmount();
                }
            }

            if (!tempSearch.isEmpty()) {
                dateGroups.add(Pair.create(date, tempSearch));
                total = total + tempSearch.size();
                publishProgress(total);
            }
        }

        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);

        return result;
    }

    /**
     * Dates come from getGroupDateConfirmedRemittance with session and action, and no start or end
     * bound is applied.
     */
    private HashMap<String, Object> OnCommonConfirmedRemittancesSearch(Long action, Integer type_date, String query) {
        HashMap<String, Object> result = new HashMap<>();
        List<Date> groups = persistenceController.getRemittanceRepository().getGroupDateConfirmedRemittance(
                Long.valueOf(attributes.get("session_id").toString()), action);

        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        int total = 0;
        double totalCost = 0;

        for (Date date : groups) {
            List<ERemittance> tempSearch = new ArrayList<>();
            List<ERemittance> temp = persistenceController.getRemittanceRepository().getConfirmedRemittances(
                    Long.valueOf(attributes.get("session_id").toString()), action, date);

            for (ERemittance remittance : temp) {
                if (isSearch(remittance, query)) {
                    tempSearch.add(remittance);
                    totalCost = totalCost + remittance.getAmount();
                }
            }

            if (!tempSearch.isEmpty()) {
                dateGroups.add(Pair.create(date, tempSearch));
                total = total + tempSearch.size();
                publishProgress(total);
            }
        }

        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);

        return result;
    }

    /**
     * Assigned remittances for session and action, filtered per date by isSearch like the other
     * search variants.
     */
    private HashMap<String, Object> OnCommonAssignedRemittancesSearch(Long action, Integer type_date, String query) {
        HashMap<String, Object> result = new HashMap<>();
        List<Date> groups = persistenceController.getRemittanceRepository().getGroupDateAssignedRemittance(
                Long.valueOf(attributes.get("session_id").toString()), action);
        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();
        int total = 0;
        double totalCost = 0;

        for (Date date : groups) {
            List<ERemittance> tempSearch = new ArrayList<>();
            List<ERemittance> temp = persistenceController.getRemittanceRepository().getAssignedRemittances(
                    Long.valueOf(attributes.get("session_id").toString()), action, date);

            for (ERemittance remittance : temp) {
                if (isSearch(remittance, query)) {
                    tempSearch.add(remittance);
                    totalCost = totalCost + remittance.getAmount();
                }
            }

            if (!tempSearch.isEmpty()) {
                dateGroups.add(Pair.create(date, tempSearch));
                total = total + tempSearch.size();
                publishProgress(total);
            }
        }

        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);

        return result;
    }

    /**
     * Unassigned remittances need no session; each per-date list is filtered by isSearch.
     */
    private HashMap<String, Object> OnUnassignedRemittancesLocalSearch(Integer type_date, String query) {
        HashMap<String, Object> result = new HashMap<>();
        List<Date> groups = persistenceController.getRemittanceRepository().getGroupDateUnassignedRemittance();
        int total = 0;
        double totalCost = 0;
        List<Pair<Date, List<ERemittance>>> dateGroups = new ArrayList<>();

        for (Date date : groups) {
            List<ERemittance> tempSearch = new ArrayList<>();
            List<ERemittance> temp = persistenceController.getRemittanceRepository().getUnassignedRemittances(date);

            for (ERemittance remittance : temp) {
                if (isSearch(remittance, query)) {
                    tempSearch.add(remittance);
                    totalCost = totalCost + remittance.getAmount();
                }
            }

            if (!tempSearch.isEmpty()) {
                dateGroups.add(Pair.create(date, tempSearch));
                total = total + tempSearch.size();
                publishProgress(total);
            }
        }

        result.put("total", total);
        result.put("cost", totalCost);
        result.put("date_groups", dateGroups);

        return result;
    }

    /**
     * Case-insensitive substring test against province, locality, remittance ID and address that
     * stops at the first hit. An empty query matches every remittance, because every string
     * contains the empty string; the query "12" matches ID 4120. Each field is lowercased
     * directly, so a null field throws NullPointerException when the check reaches it.
     */
    private Boolean isSearch(ERemittance er, String newText) {
        if (er.getRecipientProvince().toLowerCase().contains(newText.toLowerCase()) ||
                er.getRecipientLocality().toLowerCase().contains(newText.toLowerCase()) ||
                String.valueOf(er.getRemittanceID()).toLowerCase().contains(newText.toLowerCase()) ||
                er.getRecipientAddress().toLowerCase().contains(newText.toLowerCase()))
            return true;
        return false;
    }
}
