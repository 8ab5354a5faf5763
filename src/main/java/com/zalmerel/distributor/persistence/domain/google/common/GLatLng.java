/*
 * Gson-mapped coordinate pair; each value is read from "lat"/"lng" or from the alternate keys
 * "latitude"/"longitude", and stays null if absent.
 */
package com.zalmerel.distributor.persistence.domain.google.common;

import com.google.gson.annotations.SerializedName;

public class GLatLng {
    @SerializedName(alternate = {"latitude"},value = "lat")
    public Double lat = null;
    @SerializedName(alternate = {"longitude"},value = "lng")
    public Double lng = null;
}
