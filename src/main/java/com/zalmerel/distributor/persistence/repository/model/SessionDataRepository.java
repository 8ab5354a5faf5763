/*
 * Keeps distributor rows, which this code treats as sessions, through the greenDAO session of the
 * IDatabaseController. Rows are found by id or email, and a session is marked open or closed by
 * the Session flag. Two writes, update and upSyncLastDate, clear the controller's cache after
 * saving. closedSession also writes the stored session id through Utils with the controller's
 * context.
 */
package com.zalmerel.distributor.persistence.repository.model;

import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.entities.EDistributorDao;
import com.zalmerel.distributor.persistence.repository.impl.ISessionRepository;
import com.zalmerel.distributor.view.common.Utils;

import java.util.Date;
import java.util.List;

public class SessionDataRepository implements ISessionRepository {

    private IDatabaseController database;

    public SessionDataRepository(IDatabaseController database) {
        this.database = database;
    }

    @Override
    public void create(EDistributor record) {
        database.getDaoSession().getEDistributorDao().insert(record);
    }

    @Override
    public List<EDistributor> all() {
        return database.getDaoSession().getEDistributorDao().loadAll();
    }

    @Override
    public EDistributor byPrimaryKey(Long id) {
        // Queries by the Id property with unique(): null when absent, an exception when more than
        // one row matches.
        return database.getDaoSession().getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Id.eq(id)).unique();
    }

    @Override
    public EDistributor getSession(String email) {
        // unique() throws if two distributors share the email, and returns null when none has it.
        return database.getDaoSession().getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Email.eq(email)).unique();
    }

    @Override
    public Boolean update(EDistributor record) {
        try {
            database.getDaoSession().getEDistributorDao().update(record);
            // The cache is cleared only after a successful update; if update throws, the method
            // returns false and the cache is left as it was.
            database.cacheClear();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Boolean delete(Long id) {
        try {
            database.getDaoSession().getEDistributorDao().deleteByKey(id);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Boolean closedSession(Long id) {

        // When no row has this id the method returns false, and neither the flag nor the stored
        // session id changes.
        EDistributor record = database.getDaoSession().getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Id.eq(id)).unique();
        if (record != null) {
            record.setSession(false);
            database.getDaoSession().getEDistributorDao().update(record);
            // Runs only after the row is saved with Session false; the stored value becomes -1.
            Utils.setSessionId(-1l, database.getContext());
            return true;
        }

        return false;
    }

    @Override
    public List<EDistributor> sessionOpened() {
        // Every distributor whose Session flag is true; this may be several rows, or an empty
        // list.
        return database.getDaoSession().getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Session.eq(true)).list();
    }

    @Override
    public void upSyncLastDate(Date date, Long sessionId) {

        // An unknown sessionId is ignored silently: nothing is written and the cache is not
        // cleared.
        EDistributor distributor = database.getDaoSession().getEDistributorDao().queryBuilder().where(EDistributorDao.Properties.Id.eq(sessionId)).unique();
        if (distributor != null)
        {
            distributor.setSyncLastDate(date);
            database.getDaoSession().getEDistributorDao().update(distributor);
            database.cacheClear();
        }
    }
}
