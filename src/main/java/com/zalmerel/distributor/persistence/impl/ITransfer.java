package com.zalmerel.distributor.persistence.impl;

import java.util.Date;

/**
 * Read-only getters for a transfer record: a String id, email, date, message and balance.
 */
public interface ITransfer {

    String getId();

    String getEmail();

    Date getDate();

    String getMessage();

    Double getBalance();
}
