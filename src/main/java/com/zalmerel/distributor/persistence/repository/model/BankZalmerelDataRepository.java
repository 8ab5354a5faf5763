/*
 * Stores bank rows keyed by a String id, grouped by a numeric remittance-distributor id that
 * callers pass as a string. The date-range listing sorts rows by payment date and then filters
 * them in memory.
 */
package com.zalmerel.distributor.persistence.repository.model;

import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.entities.EBankZalmerel;
import com.zalmerel.distributor.persistence.entities.EBankZalmerelDao;
import com.zalmerel.distributor.persistence.repository.impl.IBankZalmerelRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BankZalmerelDataRepository implements IBankZalmerelRepository {

    private IDatabaseController database;

    public BankZalmerelDataRepository(IDatabaseController database) {
        this.database = database;
    }

    @Override
    public void create(EBankZalmerel record) {
        database.getDaoSession().getEBankZalmerelDao().insert(record);
    }

    @Override
    public List<EBankZalmerel> all() {
        return database.getDaoSession().getEBankZalmerelDao().loadAll();
    }

    @Override
    public EBankZalmerel byPrimaryKey(Long id) {
        return null;
    }

    @Override
    public Boolean update(EBankZalmerel record) {
        try {
            database.getDaoSession().getEBankZalmerelDao().update(record);
            // Any exception from the update is reported as false.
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
    public EBankZalmerel byPrimaryKey(String id) {
        // load() returns null when no row has this key.
        return database.getDaoSession().getEBankZalmerelDao().load(id);
    }


    @Override
    public Boolean delete(String id) {
        try{
            // A failing delete returns false instead of throwing.
            database.getDaoSession().getEBankZalmerelDao().deleteByKey(id);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public List<EBankZalmerel> getBankZalmerelOperations(String remittanceDistributorId, Date dateEnd, Date dateStart) {
        // Long.valueOf parses the id, so "12" matches 12 and a non-numeric string throws
        // NumberFormatException before any query runs. Rows come back sorted by payment date
        // ascending, and the filtered result keeps that order.
        List<EBankZalmerel> list = database.getDaoSession().getEBankZalmerelDao().queryBuilder().where(EBankZalmerelDao.Properties.RemittanceDistributor.eq(Long.valueOf(remittanceDistributorId))).orderAsc(EBankZalmerelDao.Properties.PaymentDate).list();
        List<EBankZalmerel> result = new ArrayList<>();
        for(EBankZalmerel eBank : list){
            try{
                // Start and end are passed here in the order the range check expects, the reverse
                // of this method's parameters. A null payment date causes a NullPointerException,
                // which is caught, and the row is skipped.
                boolean between = isBelongsToRange(eBank.getPaymentDate(), dateStart, dateEnd);
                if(between){
                    result.add(eBank);
                }
            }catch (NullPointerException e){
            }
        }
        return  result;
    }

    /**
     * Both bounds are inclusive and compared in epoch milliseconds. A payment made exactly at the
     * end time is kept.
     */
    private Boolean isBelongsToRange(Date date, Date initialDate, Date endDate) {
        long e = date.getTime();
        long end = endDate.getTime();
        long star = initialDate.getTime();
        if (e >= star && e <= end){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public List<EBankZalmerel> getBankZalmerelOperations(String remittanceDistributorId) {
        // Uses the same string-to-Long parsing as the ranged variant, but no ordering is applied.
        return database.getDaoSession().getEBankZalmerelDao().queryBuilder().where(EBankZalmerelDao.Properties.RemittanceDistributor.eq(Long.valueOf(remittanceDistributorId))).list();
    }
}
