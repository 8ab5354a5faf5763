/*
 * Stores bank-operation rows keyed by a Long id and queries them by user. The row with the highest
 * id stands for the latest state, both overall and per user. Date-range filtering is done in
 * memory after all of a user's rows have been loaded.
 */
package com.zalmerel.distributor.persistence.repository.model;

import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.entities.EBankDao;
import com.zalmerel.distributor.persistence.repository.impl.IBankRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BankDataRepository implements IBankRepository {

    private IDatabaseController database;

    public BankDataRepository(IDatabaseController database) {
        this.database = database;
    }

    @Override
    public void create(EBank record) {
         database.getDaoSession().getEBankDao().insert(record);
    }

    @Override
    public List<EBank> all() {
        return database.getDaoSession().getEBankDao().loadAll();
    }

    @Override
    public EBank byPrimaryKey(Long id) {
        return database.getDaoSession().getEBankDao().load(id);
    }

    @Override
    public Boolean update(EBank record) {
        try{
            database.getDaoSession().getEBankDao().update(record);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public Boolean delete(Long id) {
        try{
            // A failing delete returns false instead of throwing.
            database.getDaoSession().getEBankDao().deleteByKey(id);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public List<EBank> getBankOperations(String user, Date dateEnd, Date dateStart) {
        // Loads every row for the user before filtering, so the cost grows with the user's whole
        // history, not with the size of the range.
        List<EBank> list = database.getDaoSession().getEBankDao().queryBuilder().where(EBankDao.Properties.User.eq(user)).list();
        List<EBank> result = new ArrayList<>();
        for(EBank eBank : list){
            try{
                // The range check takes the start date before the end date, while this method
                // receives the end date first. A row with a null created date throws
                // NullPointerException, which is caught, and the row is left out. A null bound
                // does the same for every row.
                boolean between = isBelongsToRange(eBank.getCreated(), dateStart, dateEnd);
                if(between){
                    result.add(eBank);
                }
            }catch (NullPointerException e){
            }
        }
        return  result;
    }

    /**
     * Compares epoch milliseconds, and both bounds count as inside the range. With a start of 1000
     * and an end of 2000, the values 1000 and 2000 pass and 2001 does not.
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
    public EBank getLastBank() {
        // Takes the highest id across all users, or null when the table is empty.
        return database.getDaoSession().getEBankDao().queryBuilder().orderDesc(EBankDao.Properties.Id).limit(1).unique();
    }

    @Override
    public List<EBank> getAllBankOperation(String user) {
        return database.getDaoSession().getEBankDao().queryBuilder().where(EBankDao.Properties.User.eq(user)).list();
    }

    @Override
    public void delAllBankOperation(String user) {
        // Rows are deleted one at a time, each through a separate DAO call rather than in a single
        // batch.
        List<EBank> list = database.getDaoSession().getEBankDao().queryBuilder().where(EBankDao.Properties.User.eq(user)).list();
        for(EBank eBank : list){
            database.getDaoSession().getEBankDao().delete(eBank);
        }
    }

    @Override
    public Double getLocalRemainingBalance(String user) {
        // The user's highest-id row is read as the latest one, and its end amount is the balance.
        EBank eBank = database.getDaoSession().getEBankDao().queryBuilder().where(EBankDao.Properties.User.eq(user)).orderDesc(EBankDao.Properties.Id).limit(1).unique();
        if(eBank != null){
            return eBank.getEndAmount();
        }
        // A user with no rows gets a balance of 0.
        return 0D;
    }

    @Override
    public EBank getLastBankByRemittance(Long remittanceId, Integer type) {
        // The newest (highest-id) row for the remittance and type pair, or null when none match.
        return database.getDaoSession().getEBankDao().queryBuilder().where(EBankDao.Properties.RemittanceId.eq(remittanceId), EBankDao.Properties.Type.eq(type)).orderDesc(EBankDao.Properties.Id).limit(1).unique();
    }
}
