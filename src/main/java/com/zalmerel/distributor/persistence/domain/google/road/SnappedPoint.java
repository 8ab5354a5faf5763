/*
 * Gson-mapped point holding a GLatLng location and a place id string, each left null when the JSON
 * lacks it.
 */
package com.zalmerel.distributor.persistence.domain.google.road;

import com.google.gson.annotations.SerializedName;
import com.zalmerel.distributor.persistence.domain.google.common.GLatLng;

public class SnappedPoint {

    @SerializedName("location")
    public GLatLng location = null;

    /** The snappedPoint placeId. */
    @SerializedName("placeId")
    public String placeId = null;

}
