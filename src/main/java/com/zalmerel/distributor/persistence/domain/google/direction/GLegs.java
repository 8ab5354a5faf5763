package com.zalmerel.distributor.persistence.domain.google.direction;

import com.google.gson.annotations.SerializedName;
import com.zalmerel.distributor.persistence.domain.google.common.GLatLng;
import com.zalmerel.distributor.persistence.domain.google.common.GValues;

import java.util.List;

/**
 * One leg of a route; every field is null when its key is missing, so callers must null-check
 * before use.
 */
public class GLegs{

    /** The leg distance. */
    @SerializedName("distance")
    public GValues distance = null;

    /** The leg duration. */
    @SerializedName("duration")
    public GValues duration = null;

    /** The leg end address. */
    @SerializedName("end_address")
    public String end_address = null;

    /** The leg end location. */
    @SerializedName("end_location")
    public GLatLng end_location = null;

    /** The leg start address. */
    @SerializedName("start_address")
    public String start_address = null;

    /** The leg start location. */
    @SerializedName("start_location")
    public GLatLng start_location = null;

    /** The leg steps. */
    @SerializedName("steps")
    public List<GSteps> steps = null;
}
