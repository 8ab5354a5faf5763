/*
 * Contract for one holder that hands out the bank, account, order and remittance services, so
 * callers reach every remote service through a single object.
 */
package com.zalmerel.distributor.logic.controller;

import com.zalmerel.distributor.logic.impl.IAccountService;
import com.zalmerel.distributor.logic.impl.IBankService;
import com.zalmerel.distributor.logic.impl.IOrderService;
import com.zalmerel.distributor.logic.impl.IRemittanceService;

public interface IServiceController {

    IBankService getBankService();

    IAccountService getAccountService();

    IOrderService getOrderService();

    IRemittanceService getRemittanceService();

}
