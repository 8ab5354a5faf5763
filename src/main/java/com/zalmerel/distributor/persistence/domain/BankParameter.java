/*
 * Gson model of a start and end date range sent as plain strings, not parsed dates.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class BankParameter {
    @SerializedName("EndDate")
    public String endDate;
    @SerializedName("StartDate")
    public String startDate;
}
