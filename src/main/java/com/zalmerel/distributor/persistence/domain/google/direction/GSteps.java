package com.zalmerel.distributor.persistence.domain.google.direction;

import com.google.gson.annotations.SerializedName;
import com.zalmerel.distributor.persistence.domain.google.common.GLatLng;
import com.zalmerel.distributor.persistence.domain.google.common.GValues;

/**
 * One step of a leg; html_instructions holds markup as received, not plain text.
 */
public class GSteps {

    /** The step distance. */
    @SerializedName("distance")
    public GValues distance = null;

    /** The step duration. */
    @SerializedName("duration")
    public GValues duration = null;

    /** The step end location. */
    @SerializedName("end_location")
    public GLatLng end_location = null;

    /** The step html instructions. */
    @SerializedName("html_instructions")
    public String html_instructions = null;

    /** The step start location. */
    @SerializedName("start_location")
    public GLatLng start_location = null;

    /** The step travel mode. */
    @SerializedName("travel_mode")
    public String travel_mode = null;
}
