/*
 * Read-only getters for an expense entry: amount, message, date and a String id.
 */
package com.zalmerel.distributor.persistence.impl;

import java.util.Date;

public interface IExpenseReport {

    Double getAmount();

    String getMessage();

    Date getDate();

    String getId();
}
