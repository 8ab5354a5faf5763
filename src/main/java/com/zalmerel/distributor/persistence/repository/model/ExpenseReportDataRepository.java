/*
 * Stores expense-report rows keyed by a String id and lists them by distributor through the DAO
 * session obtained from the database controller on each call.
 */
package com.zalmerel.distributor.persistence.repository.model;

import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.entities.EExpenseReport;
import com.zalmerel.distributor.persistence.entities.EExpenseReportDao;
import com.zalmerel.distributor.persistence.repository.impl.IExpenseReportRepository;

import java.util.List;

public class ExpenseReportDataRepository implements IExpenseReportRepository {

    private IDatabaseController database;

    public ExpenseReportDataRepository(IDatabaseController database) {
        this.database = database;
    }

    @Override
    public void create(EExpenseReport record) {
        database.getDaoSession().getEExpenseReportDao().insert(record);
    }

    @Override
    public List<EExpenseReport> all() {
        return database.getDaoSession().getEExpenseReportDao().loadAll();
    }

    @Override
    public EExpenseReport byPrimaryKey(Long id) {
        return null;
    }

    @Override
    public Boolean update(EExpenseReport record) {
        try {
           // Any exception from the update becomes false.
           database.getDaoSession().getEExpenseReportDao().update(record);
           return true;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public Boolean delete(Long id) {
        return null;
    }

    @Override
    public EExpenseReport byPrimaryKey(String id) {
        // load() returns null when no report has this key.
        return database.getDaoSession().getEExpenseReportDao().load(id);
    }

    @Override
    public Boolean delete(String id) {
        try{
            // A failing delete returns false instead of throwing.
            database.getDaoSession().getEExpenseReportDao().deleteByKey(id);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public List<EExpenseReport> getExpenseReport(Long sessionId) {
        // The session id is matched against the distributor-id column.
        return database.getDaoSession().getEExpenseReportDao().queryBuilder().where(EExpenseReportDao.Properties.DistributorId.eq(sessionId)).list();
    }
}
