/*
 * Gson model with an amount and the service order id it applies to.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class ReleaseRemittance {
    @SerializedName("amount")
    public Double amount;

    @SerializedName("serviceOrderId")
    public String serviceOrderId;
}
