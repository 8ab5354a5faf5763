/*
 * Gson model of a latitude and longitude pair, held as strings under lat and lng.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class Coordinate {
    @SerializedName("lat")
    public String Lat;
    @SerializedName("lng")
    public String Lng;
}
