/*
 * Gson wrapper for a list of order ids; a freshly constructed instance holds an empty list.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DOrderIds {
    @SerializedName("orderIds")
    public List<Long> orderIds = new ArrayList<>();
}
