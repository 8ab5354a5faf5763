/*
 * Gson model of an order confirmation: distributor and transaction ids, status, client delivery
 * time, optional incidence details, a name and ci, coordinates with an observation, and a photo.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfirmOrder {
    @SerializedName("DeliveryClientDate")
    public Long DeliveryClientDate;

    @SerializedName("IdDistributor")
    public Long IdDistributor;

    @SerializedName("IdTransaction")
    public Long IdTransaction;

    @SerializedName("Status")
    public Integer Status;

    @SerializedName("IncidenceAnnotation")
    public String annotation;

    @SerializedName("ci")
    public String ci;

    @SerializedName("coordinateObservation")
    public String coordinateObservation;

    /**
     * Declared as ArrayList, so any assignment must use that concrete type.
     */
    @SerializedName("IncidenceItems")
    public ArrayList<Integer> items;

    /**
     * Boxed Boolean, so it can be null, unlike a primitive flag.
     */
    @SerializedName("incidence")
    public Boolean incidence;

    @SerializedName("latitude")
    public String latitude;

    @SerializedName("longitude")
    public String longitude;

    @SerializedName("name")
    public String name;

    @SerializedName("photo")
    public String photo;
}
