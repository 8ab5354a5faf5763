/*
 * Stores and reads remittance rows through the greenDAO session that the IDatabaseController
 * supplies, and holds no state but that controller. Besides insert, load, update and delete, most
 * methods filter rows by distributor id and status. They then either collect the distinct calendar
 * days of one date field (Selected, Delivery or Created) or return the rows that fall on one given
 * day. Each day-list method and its matching row method use the same field and the same dd/MM/yyyy
 * formatting, so a Date taken from one can be passed to the other.
 */
package com.zalmerel.distributor.persistence.repository.model;

import android.text.format.DateFormat;

import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.persistence.entities.ERemittanceDao;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IRemittanceRepository;
import com.zalmerel.distributor.view.common.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RemittanceDataRepository implements IRemittanceRepository {

    /**
     * Controller whose DaoSession every method fetches again on each call; it is set once in the
     * constructor and never checked for null.
     */
    private IDatabaseController database;

    public RemittanceDataRepository(IDatabaseController database) {
        this.database = database;
    }

    @Override
    public void create(ERemittance record) {
        // Unlike update and delete, any exception from the insert reaches the caller.
        database.getDaoSession().getERemittanceDao().insert(record);
    }

    @Override
    public List<ERemittance> all() {
        return database.getDaoSession().getERemittanceDao().loadAll();
    }

    @Override
    public List<ERemittance> all(IDistributor session) {
        // Filters only on the distributor's id, so rows of every status come back.
        return database.getDaoSession().getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.DistributorId.eq(session.getId())).list();
    }

    @Override
    public ERemittance byPrimaryKey(Long id) {
        // greenDAO's unique() returns null when no row matches and throws when more than one row
        // shares this RemittanceID.
        return database.getDaoSession().getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.RemittanceID.eq(id)).unique();
    }

    @Override
    public Boolean update(ERemittance record) {
        // Any exception from the DAO becomes false, so callers only see a failure through the
        // return value.
        try {
            database.getDaoSession().getERemittanceDao().update(record);
            return true;
        }catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public Boolean delete(Long id) {
        try {
            database.getDaoSession().getERemittanceDao().deleteByKey(id);
            return true;
        }catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public Integer getPending(IDistributor session) {

        // Counts the rows whose Sync flag is true among all of this distributor's rows, and gives
        // 0 when there are none.
        List<ERemittance> temps = all(session);
        Integer size = 0;
        for (ERemittance er : temps)
        {
            if (er.getSync())
            {
                size++;
            }
        }
        return size;
    }

    @Override
    public ERemittance getRemittance(Long remittanceId) {

        // Same lookup as byPrimaryKey: null when missing, and an exception from unique() when the
        // id is duplicated.
        return database.getDaoSession().getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.RemittanceID.eq(remittanceId)).unique();
    }

    @Override
    public List<ERemittance> getAssignedRemittances(Long sessionId) {

        // Filters on status and on the distributor given by sessionId.
        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.DistributorId.eq(sessionId),ERemittanceDao.Properties.Status.eq(Utils.ASSIGNED_REMITTANCE)).list();
        return remittances;
    }

    @Override
    public List<Date> getGroupDateAssignedRemittance(Long sessionId, Long status) {

        // Rows come newest Selected first, so the first row seen for a day carries its latest
        // time. Each returned Date is therefore that latest time, and the list runs from the
        // newest day to the oldest.
        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.DistributorId.eq(sessionId),ERemittanceDao.Properties.Status.eq(status))
                .orderDesc(ERemittanceDao.Properties.Selected).build().list();

        List<Date> groups = new ArrayList<>();

        for (ERemittance eRemittance : remittances)
        {
            boolean exists = false;

            // Linear scan over the days already collected, so the cost grows with rows times days;
            // setting i to groups.size() ends the loop as soon as a match is found.
            for (int i = 0; i < groups.size(); i++)
            {
                // Formatting to day/month/year drops the time of day, so rows at 09:00 and 18:00
                // on the same day give equal strings and count as one group.
                String date1 = DateFormat.format("dd/MM/yyyy", eRemittance.getSelected()).toString();
                String date2 = DateFormat.format("dd/MM/yyyy", groups.get(i)).toString();

                if (date1.equals(date2))
                {
                    exists = true;
                    i = groups.size();
                }
            }

            if (!exists)
            {
                groups.add(eRemittance.getSelected());
            }

        }

        return groups;
    }

    private Boolean isBelongsToRange(Date date, Date initialDate, Date endDate) {

        // Both bounds are inclusive at millisecond precision: a date exactly equal to initialDate
        // or endDate is in range.
        long e = date.getTime();
        long end = endDate.getTime();
        long star = initialDate.getTime();

        if (e >= star && e <= end) {
            return true;
        }

        return false;
    }

    @Override
    public List<Date> getGroupDateAssignedRemittance(Long sessionId, Long status, Date first, Date end) {
        // The query has no date filter; the range is applied in Java, and only to rows whose day
        // has not been collected yet.
        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.DistributorId.eq(sessionId),ERemittanceDao.Properties.Status.eq(status))
                .orderDesc(ERemittanceDao.Properties.Selected).build().list();

        List<Date> groups = new ArrayList<>();

        for (ERemittance eRemittance : remittances)
        {
            String date1 = DateFormat.format("dd/MM/yyyy", eRemittance.getSelected()).toString();
            boolean exists = false;

            for (int i = 0; i < groups.size(); i++)
            {
                String date2 = DateFormat.format("dd/MM/yyyy", groups.get(i)).toString();

                if (date1.equals(date2))
                {
                    exists = true;
                    i = groups.size();
                }
            }

            // Only in-range dates enter groups, so an out-of-range row does not block its day.
            // With end at 12:00 and rows at 15:00 and 10:00 on that day, 15:00 is rejected and
            // 10:00 is added.
            if (!exists)
            {
                if (isBelongsToRange(eRemittance.getSelected(),first,end)){
                    groups.add(eRemittance.getSelected());
                }
            }
        }

        return groups;
    }

    /**
     * Groups by Delivery day; rows without a delivery date are skipped.
     */
    @Override
    public List<Date> getGroupDateConfirmedRemittance(Long sessionId, Long status) {

        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.DistributorId.eq(sessionId),ERemittanceDao.Properties.Status.eq(status))
                .orderDesc(ERemittanceDao.Properties.Delivery).build().list();

        List<Date> groups = new ArrayList<>();

        for (ERemittance eRemittance : remittances)
        {
            boolean exists = false;

            for (int i = 0; i < groups.size(); i++)
            {
                // A null delivery never matches an existing group; such rows are not added below.
                if (eRemittance.getDelivery() != null) {
                    String date1 = DateFormat.format("dd/MM/yyyy", eRemittance.getDelivery()).toString();
                    String date2 = DateFormat.format("dd/MM/yyyy", groups.get(i)).toString();

                    if (date1.equals(date2)) {
                        exists = true;
                        i = groups.size();
                    }
                }
            }

            if (!exists && eRemittance.getDelivery() != null)
            {
                groups.add(eRemittance.getDelivery());
            }

        }

        return groups;
    }

    @Override
    public List<Date> getGroupDateConfirmRemittance(Long sessionId, Long status, Date first, Date end) {
        // SQL BETWEEN is inclusive and never matches a NULL Delivery, so every row reaching the
        // loop has a Delivery and can be formatted without a null check.
        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.DistributorId.eq(sessionId),ERemittanceDao.Properties.Status.eq(status),ERemittanceDao.Properties.Delivery.between(first,end))
                .orderDesc(ERemittanceDao.Properties.Delivery).build().list();

        List<Date> groups = new ArrayList<>();

        for (ERemittance eRemittance : remittances)
        {
            String date1 = DateFormat.format("dd/MM/yyyy", eRemittance.getDelivery()).toString();
            boolean exists = false;

            for (int i = 0; i < groups.size(); i++)
            {
                String date2 = DateFormat.format("dd/MM/yyyy", groups.get(i)).toString();

                if (date1.equals(date2))
                {
                    exists = true;
                    i = groups.size();
                }
            }

            if (!exists)
            {
                if (isBelongsToRange(eRemittance.getDelivery(),first,end))
                {
                    groups.add(eRemittance.getDelivery());
                }
            }
        }

        return groups;
    }

    @Override
    public List<Date> getGroupDateHistoryRemittance(Long sessionId) {

        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.DistributorId.eq(sessionId))
                .orderDesc(ERemittanceDao.Properties.Selected).build().list();

        List<Date> groups = new ArrayList<>();

        for (ERemittance eRemittance : remittances)
        {
            boolean exists = false;

            for (int i = 0; i < groups.size(); i++)
            {
                String date1 = DateFormat.format("dd/MM/yyyy", eRemittance.getSelected()).toString();
                String date2 = DateFormat.format("dd/MM/yyyy", groups.get(i)).toString();

                if (date1.equals(date2))
                {
                    exists = true;
                    i = groups.size();
                }
            }

            if (!exists)
            {
                groups.add(eRemittance.getSelected());
            }

        }

        return groups;
    }

    @Override
    public List<Date> getGroupDateHistoryRemittance(Long sessionId, Long status, Date first, Date end) {

        // Here the query limits Selected to the range itself, and the Java range check repeats the
        // same inclusive bounds.
        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.DistributorId.eq(sessionId), ERemittanceDao.Properties.Selected.between(first, end))
                .orderDesc(ERemittanceDao.Properties.Selected).build().list();

        List<Date> groups = new ArrayList<>();

        for (ERemittance eRemittance : remittances)
        {
            String date1 = DateFormat.format("dd/MM/yyyy", eRemittance.getSelected()).toString();
            boolean exists = false;

            for (int i = 0; i < groups.size(); i++)
            {
                String date2 = DateFormat.format("dd/MM/yyyy", groups.get(i)).toString();

                if (date1.equals(date2))
                {
                    exists = true;
                    i = groups.size();
                }
            }

            if (!exists)
            {
                if (isBelongsToRange(eRemittance.getSelected(),first,end))
                {
                    groups.add(eRemittance.getSelected());
                }
            }

        }

        return groups;
    }

    @Override
    public List<Date> getGroupDateUnassignedRemittance() {
        // No distributor filter: these are the days on which unassigned rows were created, across
        // every distributor.
        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.Status.eq(Utils.UNASSIGNED_REMITTANCE))
                .orderDesc(ERemittanceDao.Properties.Created).build().list();

        List<Date> groups = new ArrayList<>();

        for (ERemittance eRemittance : remittances)
        {
            boolean exists = false;

            for (int i = 0; i < groups.size(); i++)
            {
                String date1 = DateFormat.format("dd/MM/yyyy", eRemittance.getCreated()).toString();
                String date2 = DateFormat.format("dd/MM/yyyy", groups.get(i)).toString();

                if (date1.equals(date2))
                {
                    exists = true;
                    i = groups.size();
                }
            }

            if (!exists)
            {
                groups.add(eRemittance.getCreated());
            }
        }

        return groups;
    }

    @Override
    public List<Date> getGroupDateUnassignedRemittance(Date first, Date end) {
        // As in the other ranged methods, all unassigned rows are loaded and the Created range is
        // checked in Java, only when a day is first seen.
        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.Status.eq(Utils.UNASSIGNED_REMITTANCE))
                .orderDesc(ERemittanceDao.Properties.Created).build().list();

        List<Date> groups = new ArrayList<>();

        for (ERemittance eRemittance : remittances)
        {
            String date1 = DateFormat.format("dd/MM/yyyy", eRemittance.getCreated()).toString();
            boolean exists = false;

            for (int i = 0; i < groups.size(); i++)
            {
                String date2 = DateFormat.format("dd/MM/yyyy", groups.get(i)).toString();

                if (date1.equals(date2))
                {
                    exists = true;
                    i = groups.size();
                }
            }

            if (!exists)
            {
                if (isBelongsToRange(eRemittance.getCreated(),first,end))
                {
                    groups.add(eRemittance.getCreated());
                }
            }
        }

        return groups;
    }

    @Override
    public List<ERemittance> getAssignedRemittances(Long sessionId, Long status, Date date) {

        List<ERemittance> temp = new ArrayList<>();
        // The database returns every row for this distributor and status; the day match is done in
        // Java by comparing formatted strings.
        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.DistributorId.eq(sessionId),ERemittanceDao.Properties.Status.eq(status))
                .orderDesc(ERemittanceDao.Properties.Selected).build().list();

        for (ERemittance eRemittance : remittances)
        {
            String date1 = DateFormat.format("dd/MM/yyyy", eRemittance.getSelected()).toString();
            // The target day is re-formatted on every pass; a row qualifies when its Selected
            // falls on the same day, whatever the time.
            String date2 = DateFormat.format("dd/MM/yyyy", date).toString();

            if (date1.equals(date2))
            {
                temp.add(eRemittance);
            }
        }

        return temp;
    }

    @Override
    public List<ERemittance> getConfirmedRemittances(Long sessionId, Long status, Date date) {

        List<ERemittance> temp = new ArrayList<>();

        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.DistributorId.eq(sessionId),ERemittanceDao.Properties.Status.eq(status))
                .orderDesc(ERemittanceDao.Properties.Delivery).build().list();

        for (ERemittance eRemittance : remittances)
        {
            // Rows without a Delivery date can never match a day and are skipped rather than
            // formatted.
            if (eRemittance.getDelivery() != null)
            {
                String date1 = DateFormat.format("dd/MM/yyyy", eRemittance.getDelivery()).toString();
                String date2 = DateFormat.format("dd/MM/yyyy", date).toString();

                if (date1.equals(date2))
                {
                    temp.add(eRemittance);
                }
            }
        }

        return temp;
    }

    @Override
    public List<ERemittance> getHistoryRemittances(Long sessionId, Date date) {

        List<ERemittance> temp = new ArrayList<>();

        // Filters on distributor only, so rows of every status that were selected on the given day
        // come back.
        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.DistributorId.eq(sessionId))
                .orderDesc(ERemittanceDao.Properties.Selected).build().list();

        for (ERemittance eRemittance : remittances)
        {
            String date1 = DateFormat.format("dd/MM/yyyy", eRemittance.getSelected()).toString();
            String date2 = DateFormat.format("dd/MM/yyyy", date).toString();

            if (date1.equals(date2))
            {
                temp.add(eRemittance);
            }
        }

        return temp;
    }

    @Override
    public List<ERemittance> getUnassignedRemittances(Date date) {
        List<ERemittance> temp = new ArrayList<>();
        // No ordering and no distributor filter, so the rows come in the database's order, from
        // every distributor.
        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.Status.eq(Utils.UNASSIGNED_REMITTANCE)).build().list();

        for (ERemittance eRemittance : remittances)
        {
            String date1 = DateFormat.format("dd/MM/yyyy", eRemittance.getCreated()).toString();
            String date2 = DateFormat.format("dd/MM/yyyy", date).toString();

            if (date1.equals(date2))
            {
                temp.add(eRemittance);
            }
        }

        return temp;
    }

    @Override
    public List<Object> getAllRemittances(Long sessionId) {
        List<Object> arrays = new ArrayList<>();
        // The rows are copied into a new List<Object>, so adding to the result does not touch the
        // list greenDAO returned.
        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.DistributorId.eq(sessionId)).list();
        arrays.addAll(remittances);

        return arrays;
    }

    /**
     * Sums Amount over getAssignedRemittances, so this totals this distributor's assigned
     * remittances; a null amount throws on unboxing.
     */
    @Override
    public Double getDeliveryBank(Long sessionId) {

        List<ERemittance> list = getAssignedRemittances(sessionId);
        Double total = 0d;

        for (ERemittance eRemittance : list)
        {
            total += eRemittance.getAmount();
        }

        return total;
    }

    @Override
    public Long getRemittances(Long sessionId) {
        // Counts with the same filter as getAssignedRemittances(Long) by loading the rows and
        // taking the list size; the result is 0 when none match.
        Long size = (long)database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.DistributorId.eq(sessionId),ERemittanceDao.Properties.Status.eq(Utils.ASSIGNED_REMITTANCE))
                .list().size();

        return size;
    }

    @Override
    public LinkedList<HashMap<String, Object>> getPendingOrderSync(IDistributor session) {
        LinkedList<HashMap<String, Object>> result = new LinkedList<>();
        // Every row of this distributor whose Sync flag is true yields one map, in query order.
        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.Sync.eq(true),ERemittanceDao.Properties.DistributorId.eq(session.getId()))
                .list();

        for (ERemittance er : remittances)
        {
            HashMap<String,Object> it = new HashMap<>();
            // The remittance id is stored under both "id" and "entity_id", and the other three
            // keys are the same fixed strings for every row.
            it.put("id", er.getRemittanceID());
            it.put("type", "remittance");
            it.put("action", "confirmed_remittance");
            it.put("entity","remittance");
            it.put("entity_id", er.getRemittanceID());
            result.add(it);
        }

        return result;
    }

    @Override
    public List<ERemittance> getRemittancesUnassigned() {
        List<ERemittance> remittances = database.getDaoSession().getERemittanceDao().queryBuilder()
                .where(ERemittanceDao.Properties.Status.eq(Utils.UNASSIGNED_REMITTANCE)).list();

        return remittances;
    }

    @Override
    public ERemittance getRemittance(Long remittanceId, Long sessionId) {
        // Returns null both when the id is missing and when the row belongs to another
        // distributor.
        return database.getDaoSession().getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.RemittanceID.eq(remittanceId),
                ERemittanceDao.Properties.DistributorId.eq(sessionId)).unique();
    }
}
