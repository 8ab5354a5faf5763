/*
 * Banking calls: listing operations filtered by a BankParameter and a selected string, reading a
 * user's balance, making a credit and a version-two transfer. As with the other services, every
 * method returns void, passes its outcome to the IApplicationCallback argument, and inherits
 * processRequestError from IBaseServices.
 */
package com.zalmerel.distributor.logic.impl;

import com.zalmerel.distributor.persistence.domain.BalanceOperation;
import com.zalmerel.distributor.persistence.domain.BalanceOperationV2;
import com.zalmerel.distributor.persistence.domain.BankParameter;

public interface IBankService extends IBaseServices {

    void myBankOperations(IApplicationCallback callback, String str, BankParameter bankParameter, String stringSelected);

    void balanceService(IApplicationCallback callback, String str, Long userId);

    void makeCreditService(IApplicationCallback callback, String str, BalanceOperation operation, String text);

    void transferServiceV2(IApplicationCallback callback, String str, BalanceOperationV2 operation, String text);

}
