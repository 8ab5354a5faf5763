/*
 * Gson model of a balance operation that names its target by email, with an amount and a reason.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class BalanceOperation {
    @SerializedName("Amount")
    public Double Amount;

    @SerializedName("Email")
    public String Email;

    @SerializedName("Reason")
    public String Reason;
}
