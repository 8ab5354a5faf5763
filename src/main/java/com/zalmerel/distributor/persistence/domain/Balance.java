/*
 * Gson model of current, remaining and to-deliver amounts, each a Double left null when its key is
 * missing.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class Balance {
    @SerializedName("CurrentAmount")
    public Double CurrentAmount;
    @SerializedName("RemainingAmount")
    public Double RemainingAmount;
    @SerializedName("ToDeliver")
    public Double ToDeliver;
}
