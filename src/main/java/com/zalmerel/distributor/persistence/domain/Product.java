/*
 * Gson model of a product line with code, id, name, quantity, total weight and an integer kind.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class Product {
    @SerializedName("ProductCode")
    public String ProductCode;
    @SerializedName("ProductId")
    public Integer ProductId;
    @SerializedName("ProductName")
    public String ProductName;
    /**
     * Long here, while DProducts maps the same key to an Integer.
     */
    @SerializedName("Quantity")
    public Long Quantity;
    @SerializedName("WeightTotal")
    public Double WeightTotal;
    @SerializedName("Kind")
    public Integer Kind;
}
