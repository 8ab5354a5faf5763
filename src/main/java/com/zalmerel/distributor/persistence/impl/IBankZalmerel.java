/*
 * Read-only getters for a payment record: a String id, date, amounts, fee, type and currency.
 */
package com.zalmerel.distributor.persistence.impl;

import java.util.Date;

public interface IBankZalmerel {

    String getId();

    Date getPaymentDate();

    Double getPaymentInitialAmount();

    Double getPaymentAmount();

    String getPaymentReview();

    Double getPaymentFinal();

    String getFldPaymentNumber();

    Integer getPaymentType();

    Long getRemittanceDistributor();

    Double getPaymentFee();

    String getCurrency();
}
