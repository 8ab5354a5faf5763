/*
 * Gson-mapped page margins; each of bottom, left, right and top defaults to 10 when the JSON
 * leaves it out.
 */
package com.zalmerel.distributor.persistence.domain.pdf;

import com.google.gson.annotations.SerializedName;

public class Margin{

    @SerializedName("bottom")
    public Float bottom = (float)10.0;
    @SerializedName("left")
    public Float left = (float)10.0;
    @SerializedName("right")
    public Float right = (float)10.0;
    @SerializedName("top")
    public Float top = (float)10.0;
}
