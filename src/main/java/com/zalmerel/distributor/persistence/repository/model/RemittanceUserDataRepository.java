/*
 * Thin repository over the greenDAO DAO for remittance-user rows, reached through the
 * IDatabaseController's session. It offers insert, load by key, update and delete of one key, and
 * deletion of every row. Update and delete turn any exception into false, while create and
 * deleteAll let exceptions reach the caller.
 */
package com.zalmerel.distributor.persistence.repository.model;

import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.entities.ERemittancesUser;
import com.zalmerel.distributor.persistence.repository.impl.IRemittanceUserRepository;

import java.util.List;

public class RemittanceUserDataRepository implements IRemittanceUserRepository {

    private IDatabaseController database;

    public RemittanceUserDataRepository(IDatabaseController database) {
        this.database = database;
    }

    @Override
    public void create(ERemittancesUser record) {
        database.getDaoSession().getERemittancesUserDao().insert(record);
    }

    @Override
    public List<ERemittancesUser> all() {
        return database.getDaoSession().getERemittancesUserDao().loadAll();
    }

    @Override
    public ERemittancesUser byPrimaryKey(Long id) {
        // load() goes by the DAO's primary key and returns null when no row has that key.
        return database.getDaoSession().getERemittancesUserDao().load(id);
    }

    @Override
    public Boolean update(ERemittancesUser record) {
        // Any exception becomes false, so failures show only in the return value.
        try {
            database.getDaoSession().getERemittancesUserDao().update(record);
            return true;
        }catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public Boolean delete(Long id) {
        try {
            database.getDaoSession().getERemittancesUserDao().deleteByKey(id);
            return true;
        }catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public void deleteAll() {
        // Removes every row of the table with no filter, and nothing is caught here.
        database.getDaoSession().getERemittancesUserDao().deleteAll();
    }
}
