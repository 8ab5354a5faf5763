/*
 * Gson-mapped setting for one PDF item: the flags default to false, name to empty and paper to A4,
 * while margin and font have no default and stay null unless the JSON supplies them.
 */
package com.zalmerel.distributor.persistence.domain.pdf;

import com.google.gson.annotations.SerializedName;

public class Item {

    @SerializedName("edition")
    public Boolean edition = false;


    @SerializedName("multiLine")
    public Boolean multiLine = false;

    @SerializedName("margin")
    public Margin margin;

    @SerializedName("name")
    public String name = "";

    @SerializedName("paper")
    public String paper = "A4";

    @SerializedName("font")
    public Font font;
}
