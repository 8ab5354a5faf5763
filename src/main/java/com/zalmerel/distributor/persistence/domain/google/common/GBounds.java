/*
 * Gson-mapped rectangle given by its northeast and southwest corners; either corner stays null
 * when the JSON leaves it out.
 */
package com.zalmerel.distributor.persistence.domain.google.common;

import com.google.gson.annotations.SerializedName;

public class GBounds {

    /** The bound northeast. */
    @SerializedName("northeast")
    public GLatLng northeast = null;

    /** The bound southwest. */
    @SerializedName("southwest")
    public GLatLng southwest = null;
}
