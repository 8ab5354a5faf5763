/*
 * Gson model of a product line: code, name, quantity and id, defaulting to empty strings and zero.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class DProducts {

    @SerializedName("ProductCode")
    public String barcode = "";

    @SerializedName("ProductName")
    public String name = "";

    @SerializedName("Quantity")
    public Integer count = 0;

    @SerializedName("ProductId")
    public Integer productId = 0;
}
