/*
 * Gson-mapped pair of a display text and an integer value, both null when absent.
 */
package com.zalmerel.distributor.persistence.domain.google.common;

import com.google.gson.annotations.SerializedName;

public class GValues {
    @SerializedName("text")
    public String text = null;

    @SerializedName("value")
    public Integer value = null;
}
