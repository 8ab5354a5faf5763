/*
 * Gson model of a provider entry with an id and a display name.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class RemittancesUser {
    @SerializedName("fldProviderID")
    public Long fldProviderID;

    @SerializedName("fldProviderName")
    public String fldProviderName;
}
