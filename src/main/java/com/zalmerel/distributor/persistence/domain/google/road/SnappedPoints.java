/*
 * Gson-mapped wrapper whose "snappedPoints" array becomes a list of SnappedPoint; the list stays
 * null if the key is absent.
 */
package com.zalmerel.distributor.persistence.domain.google.road;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SnappedPoints {

    /** The response body snapped points */
    @SerializedName("snappedPoints")
    public List<SnappedPoint> snappedPoints = null;
}
