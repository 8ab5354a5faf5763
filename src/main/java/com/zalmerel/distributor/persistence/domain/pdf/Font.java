/*
 * Gson-mapped font setting; fields missing from the JSON keep their defaults: Courier, size 7,
 * style 0.
 */
package com.zalmerel.distributor.persistence.domain.pdf;

import com.google.gson.annotations.SerializedName;

public class Font{

    @SerializedName("name")
    public String name = "Courier";

    @SerializedName("size")
    public Float size = (float)7.0;

    @SerializedName("style")
    public Integer style = 0;
}
