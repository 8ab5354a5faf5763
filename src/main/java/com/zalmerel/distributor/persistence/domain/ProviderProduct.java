/*
 * Gson model grouping a provider's id and name with the products listed for that provider.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProviderProduct {
    @SerializedName("IdProvider")
    public Long IdProvider;
    @SerializedName("ProviderName")
    public String name;
    @SerializedName("products")
    public List<Product> products;
}
