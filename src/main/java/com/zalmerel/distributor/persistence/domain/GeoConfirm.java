/*
 * Gson model of a location capture tied to a distributor and a transaction, with a name, ci and
 * string coordinates.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GeoConfirm {
    /**
     * The capture time arrives both as a Date and as a Long timestamp, and each is filled
     * independently of the other.
     */
    @SerializedName("captureDateTime")
    public Date captureDateTime;

    @SerializedName("captureTimestamp")
    public Long captureTimestamp;

    @SerializedName("ci")
    public String ci;

    @SerializedName("DistributorName")
    public String DistributorName;

    @SerializedName("idDistributor")
    public Long idDistributor;

    @SerializedName("idTransaction")
    public Long idTransaction;


    @SerializedName("latitude")
    public String latitude;

    @SerializedName("longitude")
    public String longitude;

    @SerializedName("name")
    public String name;
}
