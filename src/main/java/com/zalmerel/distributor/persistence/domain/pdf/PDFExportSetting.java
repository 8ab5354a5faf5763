/*
 * Gson-mapped export setting: a list of Item, empty by default, and an integer "use" defaulting to
 * 0.
 */
package com.zalmerel.distributor.persistence.domain.pdf;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PDFExportSetting{

    @SerializedName( "items")
    public List<Item> items = new ArrayList<>();

    @SerializedName("use")
    public Integer use = 0;
}
