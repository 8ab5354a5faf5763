/*
 * Read-only view of a bank movement record: ids, type codes, user and email, amounts and a
 * message.
 */
package com.zalmerel.distributor.persistence.impl;

import java.util.Date;

public interface IBank {

    Long getRemittanceId();

    Long getId();

    Integer getType();

    Integer getOperationType();

    String getEmail();

    String getUser();

    Double getStartAmount();

    Double getAmount();

    Double getEndAmount();

    Date getCreated();

    String getMessage();
}
