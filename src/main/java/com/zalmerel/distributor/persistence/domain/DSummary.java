/*
 * Gson model of a dispatch summary whose product list is returned sorted by name.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DSummary {

    @SerializedName("IdDispatch")
    public Long IdDispatch;

    @SerializedName("IdDistributor")
    public Long IdDistributor;

    @SerializedName("Products")
    public List<DProducts> Products;

    @SerializedName("PlanDelivClient")
    public Date PlanDelivClient;

    /**
     * Sorts the stored list in place on every call, case-sensitively, so "Zinc" precedes "apple";
     * the list and every name must be non-null.
     */
    public List<DProducts> getProducts() {
        Collections.sort(this.Products, (o1, o2) -> o1.name.compareTo(o2.name));
        return this.Products;
    }


}
