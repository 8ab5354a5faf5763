/*
 * Repository over the greenDAO DAO for service orders, reached through the IDatabaseController's
 * session. Next to basic insert, load, update and delete, it answers two questions about a payment
 * number: whether any service order carries it, and which orders do. Both questions run the same
 * equality query on FldPaymentNumber.
 */
package com.zalmerel.distributor.persistence.repository.model;

import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.entities.EServiceOrder;
import com.zalmerel.distributor.persistence.entities.EServiceOrderDao;
import com.zalmerel.distributor.persistence.repository.impl.IServiceOrderRepository;

import java.util.List;

public class ServiceOrderDataRepository implements IServiceOrderRepository {

    private IDatabaseController database;

    public ServiceOrderDataRepository(IDatabaseController database) {
        this.database = database;
    }

    @Override
    public void create(EServiceOrder record) {
        database.getDaoSession().getEServiceOrderDao().insert(record);
    }

    @Override
    public List<EServiceOrder> all() {
        return database.getDaoSession().getEServiceOrderDao().loadAll();
    }

    @Override
    public EServiceOrder byPrimaryKey(Long id) {
        return database.getDaoSession().getEServiceOrderDao().load(id);
    }

    @Override
    public Boolean update(EServiceOrder record) {
        try {
            database.getDaoSession().getEServiceOrderDao().update(record);
            return true;
        }catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public Boolean delete(Long id) {
        try {
            database.getDaoSession().getEServiceOrderDao().deleteByKey(id);
            return true;
        }catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public Boolean isServiceOrders(String aPaymentNumber) {
        // Loads every matching row and checks that the list is not empty; the result is true for
        // one or more orders with this payment number.
        return database.getDaoSession().getEServiceOrderDao().queryBuilder().where(EServiceOrderDao.Properties.FldPaymentNumber.eq(aPaymentNumber)).list().size() > 0;
    }

    @Override
    public List<EServiceOrder> getServicesOrders(String aPaymentNumber) {

        // The result is an empty list when no order carries the payment number.
        return database.getDaoSession().getEServiceOrderDao().queryBuilder().where(EServiceOrderDao.Properties.FldPaymentNumber.eq(aPaymentNumber)).list();
    }
}
