package com.zalmerel.distributor.persistence.domain.google.direction;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for a directions response body; status is kept as a raw string and routes is null,
 * not empty, when absent.
 */
public class GDirections {

    /** The response body status. */
    @SerializedName("status")
    public String status = null;

    /** The response body routes. */
    @SerializedName("routes")
    public List<GRoute> routes = null;
}
