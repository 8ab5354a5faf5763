/*
 * Repository over the greenDAO DAO for transfers, reached through the IDatabaseController's
 * session. Loads and deletes that work go through the String-keyed overloads, which pass the id to
 * the DAO's key methods. The class also supports insert, update and a list of one distributor's
 * transfers.
 */
package com.zalmerel.distributor.persistence.repository.model;

import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.entities.ETransfer;
import com.zalmerel.distributor.persistence.entities.ETransferDao;
import com.zalmerel.distributor.persistence.repository.impl.ITransferRepository;

import java.util.List;

public class TransferDataRepository implements ITransferRepository {

    private IDatabaseController database;

    public TransferDataRepository(IDatabaseController database) {
        this.database = database;
    }

    @Override
    public void create(ETransfer record) {
        database.getDaoSession().getETransferDao().insert(record);
    }

    @Override
    public List<ETransfer> all() {
        return database.getDaoSession().getETransferDao().loadAll();
    }

    @Override
    public ETransfer byPrimaryKey(Long id) {
        return null;
    }

    @Override
    public Boolean update(ETransfer record) {
        try {
            database.getDaoSession().getETransferDao().update(record);
            return true;
        }catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public Boolean delete(Long id) {
        return null;
    }

    @Override
    public ETransfer byPrimaryKey(String id) {
        // Loads by the String key and returns null when no transfer has it.
        return database.getDaoSession().getETransferDao().load(id);
    }

    @Override
    public Boolean delete(String id) {
        try {
            // Any exception from the DAO becomes false instead of reaching the caller.
            database.getDaoSession().getETransferDao().deleteByKey(id);
            return true;
        }catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public List<ETransfer> getTransfer(Long sessionId) {
        // Filters on the distributor id only, and gives an empty list when that distributor has no
        // transfers.
        return database.getDaoSession().getETransferDao().queryBuilder().where(ETransferDao.Properties.DistributorId.eq(sessionId)).list();
    }
}
