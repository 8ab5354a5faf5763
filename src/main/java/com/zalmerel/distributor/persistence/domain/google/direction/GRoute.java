package com.zalmerel.distributor.persistence.domain.google.direction;

import com.google.gson.annotations.SerializedName;
import com.zalmerel.distributor.persistence.domain.google.common.GBounds;

import java.util.List;

/**
 * One route of a directions response; legs is null rather than empty when the key is absent.
 */
public class GRoute {

    /** The route bounds. */
    @SerializedName("bounds")
    public GBounds bounds = null;

    /** The route copyright. */
    @SerializedName("copyrights")
    public String copyrights = null;

    /** The route legs. */
    @SerializedName("legs")
    public List<GLegs> legs = null;

    /** The route summary. */
    @SerializedName("summary")
    public String summary = null;
}
