/*
 * Builds the four service implementations once, in the constructor, in the order account, bank,
 * order, remittance, and returns those same instances from its getters for its whole lifetime.
 * Each one receives the same connectivity controller, persistence controller and Context, so all
 * of them share one network path and one data store. Nothing is rebuilt later, so a service keeps
 * the Context it was constructed with.
 */
package com.zalmerel.distributor.logic.controller;

import android.content.Context;

import com.zalmerel.distributor.logic.impl.IAccountService;
import com.zalmerel.distributor.logic.impl.IBankService;
import com.zalmerel.distributor.logic.impl.IConnectivityController;
import com.zalmerel.distributor.logic.impl.IOrderService;
import com.zalmerel.distributor.logic.impl.IRemittanceService;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;

public class ServiceController implements IServiceController {

    private IBankService bankService;
    private IAccountService accountService;
    private IOrderService orderService;
    private IRemittanceService remittanceService;

    public ServiceController(IConnectivityController connectionController, IPersistenceController persistenceController, Context ctx) {
        this.accountService = new AccountServiceController(connectionController, persistenceController, ctx);
        this.bankService = new BankServiceController(connectionController, persistenceController, ctx);
        this.orderService = new OrderServiceController(connectionController, persistenceController, ctx);
        this.remittanceService = new RemittanceServiceController(connectionController, persistenceController, ctx);
    }

    @Override
    public IAccountService getAccountService() { return accountService; }

    @Override
    public IBankService getBankService() { return bankService; }

    @Override
    public IOrderService getOrderService() { return orderService; }

    @Override
    public IRemittanceService getRemittanceService() { return remittanceService; }

}
