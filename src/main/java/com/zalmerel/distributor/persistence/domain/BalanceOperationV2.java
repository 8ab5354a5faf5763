/*
 * Carries an amount and a reason like the email-based balance operation, but names the target by a
 * string ID.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class BalanceOperationV2 {
    @SerializedName("Amount")
    public Double Amount;

    @SerializedName("ID")
    public String ID;

    @SerializedName("Reason")
    public String Reason;
}
