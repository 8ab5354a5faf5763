/*
 * Gson model of a from and to date range, both kept as strings.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class DateRange {
    @SerializedName("DateFrom")
    public String DateFrom;

    @SerializedName("DateTo")
    public String DateTo;
}
