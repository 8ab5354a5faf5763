/*
 * Read-only view of the same twelve fields that EServiceOrderDao persists, using the same boxed
 * types: Long, String, Double and Date.
 */
package com.zalmerel.distributor.persistence.impl;

import java.util.Date;

public interface IServiceOrder {

    Long getId();

    String getFldServiceOrderID();

    Double getFulltotalcuc();

    String getFldPaymentNumber();

    Double getFldFee();

    Double getFldproviderconciliaAmount();

    Double getFlddistamount();

    Long getFldRemittanceID();

    Date getFldRemittanceDateExecute();

    Double getFldRemittanceExchangeRate();

    Date getFldRemittanceDateCreated();

    String getFldTransactionID();
}
